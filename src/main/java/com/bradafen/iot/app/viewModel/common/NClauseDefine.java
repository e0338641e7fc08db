/*
 * Resolves the remote URL and local path of one of two clause PDF documents and reports whether
 * the local copy is missing, stale or fresh. getClauseFile must be called first, because it sets
 * the fields that getLocalFile and getRemoteUrl return.
 */
package com.bradafen.iot.app.viewModel.common;

import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NBasePath;

import java.io.File;
import java.util.Date;

import nl.beldelix.DateTime;

public class NClauseDefine {
    private NPath nPath;
    private NLocalConfig config;

    /**
     * Set by each getClauseFile call, and reset to null at its start.
     */
    private String remoteUrl;
    private String localFile;

    public NClauseDefine(NPath nPath, NLocalConfig config){
        this.nPath = nPath;
        this.config = config;
    }

    public int getClauseFile(int type){
        int status = 0;

        String rootUrl = config.getRootUrl();

        remoteUrl = null;
        localFile = null;

        switch (type){
            case 0:
                remoteUrl = String.format("%s/doc/clause0.pdf", rootUrl);
                localFile = nPath.getFileName("clause0.pdf", NBasePath.DirectoryType.Doc);
                break;
            case 1:
                remoteUrl = String.format("%s/doc/clause1.pdf", rootUrl);
                localFile = nPath.getFileName("clause1.pdf", NBasePath.DirectoryType.Doc);
                break;
        }

        // Only types 0 and 1 set remoteUrl, so any other type returns 1 and leaves both fields
        // null.
        if (remoteUrl == null){
            return 1;
        }

        File checkFile = new File(localFile);
        Date now = DateTime.getLocalTime();
        if (checkFile.exists()){
            long lastModified = checkFile.lastModified();
            // Seven days is 604,800,000 ms, which still fits in an int. A file modified longer ago
            // than that gives 100, a newer one gives 101, and a missing file gives 0.
            if (lastModified + (1000 * 60 * 60 * 24 * 7) < now.getTime()) {
                status = 100;
            }
            else {
                status = 101;
            }
        }
        else {
            status = 0;
        }

        return status;
    }

    public String getLocalFile() {
        return localFile;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
