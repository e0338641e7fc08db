package com.norlevan.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP, each on its own thread. The listener hears status 1 when the file is
 * complete at the local path, or OnError and then status -1 when the download failed.
 */
public class HttpDownFileUtils {
    protected NLogback log = new NLogback(HttpDownFileUtils.class);

    protected int connectTimeout = 5000;
    protected int readTimeout = 5000;
    private Object tag;
    private final AtomicInteger downloadFileCount = new AtomicInteger();

    /**
     * The context is not needed for the download itself.
     */
    public HttpDownFileUtils(Context context) {
    }

    /**
     * 标签
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Downloads still running.
     */
    public int getDownloadFileCount() {
        return downloadFileCount.get();
    }

    /**
     * Starts the download and returns at once. The file is written beside the target and renamed
     * onto it only when complete, so a failed download leaves an old file as it was. With cover
     * false an existing file is kept and reported complete without a request.
     */
    public void downFileFromServiceToLocalDir(final String url, final String localFile, final boolean cover,
                                              final OnFileDownListener listener) {
        downloadFileCount.incrementAndGet();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, localFile, cover, listener);
                } finally {
                    downloadFileCount.decrementAndGet();
                }
            }
        });
        thread.start();
    }

    private void download(String url, String localFile, boolean cover, OnFileDownListener listener) {
        File file = new File(localFile);
        if (!cover && file.exists()) {
            listener.onFileDownStatus(this, 1, url, 1000, file.length(), file.length());
            return;
        }
        File part = new File(localFile + ".part");
        HttpURLConnection connection = null;
        String error = null;
        long length = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        length += len;
                    }
                }
                if (!part.renameTo(file)) {
                    error = String.format("download %s: cannot write %s", url, localFile);
                }
            } else {
                error = String.format("download %s: HTTP %d", url, code);
            }
        } catch (Exception ex) {
            log.error(ex);
            error = String.format("download %s: %s", url, ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (error == null) {
            listener.onFileDownStatus(this, 1, url, 1000, length, length);
            return;
        }
        part.delete();
        listener.OnError(url, error);
        listener.onFileDownStatus(this, -1, url, -1, 0, 0);
    }
}
