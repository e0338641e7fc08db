/*
 * Builds the app's storage layout on external storage, creates its directories and resolves file
 * paths inside it. The constructor calls init, which checks the storage permissions and fills the
 * directory fields only when both are already granted; until then every path field stays null and
 * getFileName returns an empty string. The other helpers read those fields to build paths, look
 * for names while ignoring extensions, and produce free file names with a "(n)" suffix. They also
 * read and write whole files and walk directory trees.
 */
package com.norlevan.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.norlevan.android.utils.ot.NBaseOTParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.calbetor.NBaseInfo;
import nl.beldelix.DateTime;
import nl.beldelix.StringUtil;

public class NBasePath {
    /**
     * Public and static, so assigning a new value changes the picture directory only for instances
     * constructed after the assignment.
     */
    public static String def_norlevan_picture = "norlevan";// 图片保存子目录名称
    protected final String def_single_sor_dir = "singleSor";//单盘曲线存放目录
    protected final String def_projects_dir= "projects";//项目存放目录
    protected final String def_config_idir = "nkc";//存放设备配置脚本目录
    protected final String def_norlevan_doc = "doc";
    protected final String def_norlevan_download = "download";
    protected final String def_norlevan_log = "logs";

    //根目录
    public static String def_root_dir = "norlevan";

    /**
     * Authority handed to FileProvider; it must equal the authority of a provider declared in the
     * app manifest, or getUriForFile fails.
     */
    public static String def_fileprovider = "com.norlevan.android.utils.fileprovider";

    protected Activity activity = null;

    protected String rootDir = null;
    /**
     * External storage root; configDir is built straight from it, so the config directory sits
     * beside rootDir rather than inside it.
     */
    protected String extendDir = null;
    protected String singleSorDir = null;
    protected String projectsDir = null;
    protected String configDir = null;
    protected String pictureDir = null;
    protected String docDir = null;
    protected String downloadDir = null;
    protected String logDir = null;


    protected NLogback log = null;

    public NBasePath(Activity activity) {
        this.activity = activity;
        log = new NLogback(NBasePath.class);
        init();
    }

    protected void init() {
        // immediate is false, so nothing is requested here; when a grant is missing init only logs
        // and returns, and all fields stay null until a later init (for example through check)
        // succeeds.
        int rc = getPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},false);
        if (rc != 0) {
            log.errorMessage("init->call getPermissions fail,%d", rc);
            return;
        }
        extendDir = Environment.getExternalStorageDirectory().getPath();
        rootDir = String.format("%s%s%s", extendDir, File.separator, def_root_dir);
        // mkdir creates only the last path segment, so rootDir has to exist before the
        // subdirectories below it can be made, which is why it is created first.
        File dir = new File(rootDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        //设备配置脚本目录
        configDir = String.format("%s%s%s", extendDir, File.separator,def_config_idir);
        File d = new File(configDir);
        if (!d.exists()) {
            d.mkdir();
        }

        //自动测试的曲线文件的子目录
        singleSorDir = String.format("%s%s%s",rootDir,File.separator,def_single_sor_dir);
        File dS = new File(singleSorDir);
        if (!dS.exists()) {
            dS.mkdir();
        }

        //项目目录
        projectsDir = String.format("%s%s%s",rootDir,File.separator,def_projects_dir);
        File dP = new File(projectsDir);
        if (!dP.exists()) {
            dP.mkdir();
        }

        //图片目录
        pictureDir = String.format("%s%s%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), File.separator, def_norlevan_picture);
        File di = new File(pictureDir);
        if (!di.exists()) {
            di.mkdir();
        }

        //文档目录
        docDir = String.format("%s%s%s", rootDir, File.separator, def_norlevan_doc);
        File d1 = new File(docDir);
        if (!d1.exists()) {
            d1.mkdir();
        }
        downloadDir = String.format("%s%s%s", rootDir, File.separator, def_norlevan_download);
        File d2 = new File(downloadDir);
        if (!d2.exists()) {
            d2.mkdir();
        }

        logDir = String.format("%s%s%s", rootDir, File.separator, def_norlevan_log);
        File d3 = new File(logDir);
        if (!d3.exists()) {
            d3.mkdir();
        }
    }

    //日志目录已存在时返回10，否则重新初始化目录
    public int check() {
        // logDir is assigned and created last in init, so an existing log directory means a
        // previous init got past the permission check; 0 is returned even when the repeated init
        // stops at that check again.
        if (!StringUtil.isNullOrEmpty(logDir)) {
            File logPath = new File(logDir);
            if (logPath.exists()) {
                return 10;
            }
        }

        init();

        return 0;
    }


    public String getRootDir() {
        return rootDir;
    }

    public String getSingleSorDir() {
        return singleSorDir;
    }

    public String getProjectsDir() {
        return projectsDir;
    }

    public String getWorkingPath(String name) {
        // Joins name under projectsDir without creating anything; if init has not completed,
        // projectsDir is null and the path starts with the text "null".
        return String.format("%s%s%s",getProjectsDir(),File.separator,name);
    }

    public String getDocDir() {
        return docDir;
    }

    public String getPictureDir() {
        return pictureDir;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * getFileName switches on the constant itself, not on the number from value().
     */
    public enum DirectoryType {
        DataRoot(1),SingleSor(2),Project(3),
        Config(20),DCIM(21),
        Doc(22),Download(23),Cache(30),
        SystemDownload(31),
        Log(40);

        private int value = 0;

        DirectoryType(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }

    public String getFileName(String name, DirectoryType type) {
        // Only rootDir is checked for null. The name is appended as given, so Doc with "a.pdf"
        // gives docDir plus separator plus "a.pdf", and no directory is created. Cache and any
        // constant without its own case map to the application cache directory. SystemDownload
        // uses the public Downloads directory.
        if (rootDir == null) {
            return "";
        }
        String fileName = "";
        switch (type) {
            case DataRoot:
                fileName = String.format("%s%s%s", rootDir,File.separator, name);
                break;
            case SingleSor:
                fileName = String.format("%s%s%s", singleSorDir, File.separator, name);
                break;
            case Project:
                fileName = String.format("%s%s%s", projectsDir, File.separator, name);
                break;
            case Config:
                fileName = String.format("%s%s%s", configDir, File.separator, name);
                break;
            case DCIM:
                fileName = String.format("%s%s%s", pictureDir, File.separator, name);
                break;
            case Doc:
                fileName = String.format("%s%s%s", docDir, File.separator, name);
                break;
            case Download:
                fileName = String.format("%s%s%s", downloadDir, File.separator, name);
                break;
            case SystemDownload:
                fileName = String.format("%s%s%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), File.separator, name);
                break;
            case Cache:
            default:
                fileName = String.format("%s%s%s", activity.getApplicationContext().getCacheDir().getPath(), File.separator, name);
                break;
        }
        return fileName;
    }

    //检测程序是否具有相关的权限 此处只负责检测并请求权限，权限状态请在activity的回调函数中进行处理
    public int getPermissions(String[] permissions,boolean immediate) {
        // Returns 1 for a null or empty array, 10 if any permission is denied, otherwise 0; below
        // Android M there is no runtime check and the result is 0.
        if (permissions == null || permissions.length == 0) {
            return 1;
        }
        int rc = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int permissionCheck = activity.checkSelfPermission(permission);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                    //没有权限等待授权
                    rc = 10;
                }
            }
            if (immediate && rc != 0) {
                // The whole array is requested, granted entries included, and 101 is the request
                // code the activity's permission callback receives.
                activity.requestPermissions(permissions, 101);
            }
        }

        return rc;
    }

    public static Uri getUriFromFile(Context context,File f) {
        if (context == null || f == null) {
            throw new NullPointerException();
        }

        Uri uri = null;
        // Before Android N a plain file Uri is returned; from N on, the Uri comes from
        // FileProvider under def_fileprovider, because file Uris shared with other apps are
        // rejected on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(f);
        } else {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), def_fileprovider, f);
        }
        return uri;
    }


    //读文件的内容
    public byte[] readFile(File file) {
        // Returns null for a null or missing file, on any exception, or when a single read call
        // returns fewer bytes than the file length; the buffer is sized from length() cast to int.
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        FileInputStream inputStream = null;
        byte[] data = null;

        try {
            inputStream = new FileInputStream(file);
            int size = (int)file.length();
            byte[] buffer = new byte[size];
            int len = inputStream.read(buffer);
            if (len != buffer.length) {
                log.debug("readFile->call read fail,len=%d,buffer size=%d",len,buffer.length);
            } else {
                data = buffer;
            }


        } catch (FileNotFoundException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        } finally {
            //关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }

        return data;
    }

    public byte[] readFile(String filepath) {
        // Wraps the path in a File; the null results are the same as for the File overload.
        return readFile(new File(filepath));
    }

    public int writeFile(File file,byte[] content,boolean overwrite) {
        // Result codes: 1 for a null file, 2 if the file exists and overwrite is false, 0 when
        // written, 10 if it cannot be opened, 11 if the write fails. A failing close returns 20
        // even after a successful write. An existing file is truncated when it is overwritten.
        if (file == null) {
            return 1;
        }
        if (file.exists()) {
            if (!overwrite) {
                return 2;
            }
        }

        FileOutputStream outputStream = null;
        int rc;

        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(content);
            rc = 0;
        } catch (FileNotFoundException e) {
            log.error(e);
            rc = 10;
        } catch (IOException e) {
            log.error(e);
            rc = 11;
        } finally {
            try {
                //关闭输出流
                if (outputStream != null) {
                    outputStream.close();
                }
            }  catch (Exception e2) {
                log.error(e2);

                return 20;
            }
        }

        return rc;
    }

    public int writeFile(String filepath,byte[] content,boolean existreturn) {
        // The third argument goes to the overwrite parameter, so true replaces an existing file.
        return writeFile(new File(filepath),content,existreturn);
    }

    protected String getFileName(File file) {
        // Strips only the last extension: "a.b.sor" gives "a.b", "trace" stays "trace", and
        // ".hidden" gives an empty string because its dot is at index 0.
        String fullName = file.getName();

        int pos = fullName.lastIndexOf('.');
        String fileName = fullName;
        if (pos != -1) {
            fileName = fullName.substring(0,pos);
        }
        return fileName;
    }

    public String getFullSorName(String filename) {
        // Any dot anywhere leaves the name unchanged: "trace" becomes "trace.sor", while "v1.2" is
        // returned as it is.
        if (filename.lastIndexOf('.') != -1) {
            return filename;
        }

        return filename + ".sor";
    }

    public String getFullPDFName(String filename) {
        // Same rule as getFullSorName, with ".pdf".
        if (filename.lastIndexOf('.') != -1) {
            return filename;
        }

        return filename + ".pdf";
    }

    protected String getCurrentSingleSorDir() {
        // Builds singleSor/<year-month> (yyyy-MM) through getFileName and creates it if it is
        // absent, so every call may touch the file system; it yields an empty string when init has
        // not completed.
        Date t = DateTime.getLocalTime();
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM");
        String name = getFileName(DateTime.toString(localDateFormat, t), DirectoryType.SingleSor);
        //目录是否存在
        File dir = new File(name);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return name;
    }

    public String getSorDir(String filename) {
        // Path of filename inside the current month's directory, which this call also creates if
        // needed.
        return  String.format("%s%s%s",getCurrentSingleSorDir(),File.separator,filename);
    }

    public boolean singleSorFileNameExists(String filename) {
        // Compares names without extensions, so "trace" counts as existing when "trace.sor" is
        // there.
        return existsNoExtend(getCurrentSingleSorDir(), filename);
    }

    public boolean pdfFileNameExists(String filename) {
        return existsNoExtend(getDocDir(),filename);
    }

    public boolean existsNoExtend(String path,String filename) {
        // False when path is not a directory or has no entries; otherwise findFileName compares
        // filename with each entry's name minus its last extension.
        File dir = new File(path);

        boolean rc = false;
        File[] files = null;
        if (dir.isDirectory()) {
            files = dir.listFiles();
            if (files != null && files.length != 0) {
                if (findFileName(files, filename) != -1) {
                    rc = true;
                }
            }
        }

        return rc;
    }

    public boolean deleteFile(String path,String filename) {
        // Deletes only the first entry whose name without extension matches; the return value
        // reports that a match was found, not the result of delete.
        File dir = new File(path);
        boolean rc = false;
        File[] files = null;
        if (dir.isDirectory()) {
            files = dir.listFiles();
            if (files != null && files.length != 0) {
               int pos =findFileName(files,filename);
               if (pos != -1) {
                   files[pos].delete();
                   rc = true;
               }
            }
        }
        return rc;
    }

    public String generateFileName(String path,String head) {
        // Tries head, head(1), head(2) and so on against the entry names without extensions until
        // one is free. Example: with "report.pdf" and "report(1).pdf" present, head "report" gives
        // "report(2)". A missing or empty directory returns head unchanged, and a null head starts
        // from an empty name. The result carries no extension.
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isNullOrEmpty(head)) {
            builder.append(head);
        }

        File dir = new File(path);
        String tail = "";
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            String name = builder.toString();
            String filename = "" + name;
            if (files != null && files.length != 0) {
                int seq = 0;
                while (true) {
                    int indexFound = findFileName(files, filename);
                    if (indexFound == -1) {
                        //没有发现相同的文件名称时跳出
                        break;
                    }

                    seq++;
                    tail = String.format("(%d)", seq);
                    filename = name + tail;
                }
            }
        }

        if (!StringUtil.isNullOrEmpty(tail)) {
            builder.append(tail);
        }

        return builder.toString();
    }

    public String getSorFileName(NBaseOTParameter param, int pos,String path) {
        // Builds "head_", then pos padded to three digits plus "_", then the parts chosen by the
        // rule. Example: head "A", pos 7 and FileNameHeadAndWaveLength give "A_007_" followed by
        // the wavelength. Then the same "(n)" probing as in generateFileName runs against path. A
        // pos of -1 leaves the number out, and values above 999 print in full.
        StringBuilder builder = new StringBuilder();
        if (!NBaseInfo.isNullOrEmpty(param.getFileNameHead())) {
            builder.append(param.getFileNameHead());
            builder.append("_");
        }
        if (pos != -1) {
            //增加序号
            builder.append(String.format("%03d",pos));
            builder.append("_");
        }
        // The timestamp has one-second resolution; rules without time rely entirely on the "(n)"
        // suffix to stay unique.
        Date t = DateTime.getLocalTime();
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeName = DateTime.toString(localDateFormat, t);

        switch (param.getFileNameGenerationRule()) {
            case FileNameHeadAndWaveLength:
                builder.append(param.getWaveLength());
                break;
            case FileNameHeadAndWaveLengthAndTime:
                builder.append(param.getWaveLength());
                builder.append("_");
                builder.append(timeName);

                break;
            case FileNameHeadAndWaveLengthAndPulseWidth:
                builder.append(param.getWaveLength());
                builder.append("_");
                builder.append(param.getPulseWidth());
                break;
            case FileNameHeadAndWaveLengthAndPulseWidthAndTime:
                builder.append(param.getWaveLength());
                builder.append("_");
                builder.append(param.getPulseWidth());
                builder.append("_");
                builder.append(timeName);
                break;
            case FileNameHeadAndTime:
                builder.append(timeName);
                break;

        }

        File dir = new File(path);
        String tail = "";
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            String name = builder.toString();
            String filename = "" + name;
            if (files != null && files.length != 0) {
                int seq = 0;
                while (true) {
                    int indexFound = findFileName(files, filename);
                    if (indexFound == -1) {
                        //没有发现相同的文件名称时跳出
                        break;
                    }

                    seq++;
                    tail = String.format("(%d)", seq);
                    filename = name + tail;
                }
            }
        }

        if (!NBaseInfo.isNullOrEmpty(tail)) {
            builder.append(tail);
        }

        return builder.toString();
    }

    protected int findFileName(File[] files, String name) {
        // Linear scan that returns the first index whose name without its last extension equals
        // name exactly, case included, or -1 if there is none.
        int rc = -1;
        for (int i = 0; i < files.length; i++) {
            String s = getFileName(files[i]);
            if (s.equals(name)) {
                rc = i;
                break;
            }
        }
        return rc;
    }

    public String generateSingleSorFileName(NBaseOTParameter param) {
        // pos -1 leaves the sequence number out of the name.
        return generateSingleSorFileName(param, -1);
    }

    public String generateSingleSorFileName(NBaseOTParameter param, int pos) {
        // Checks for clashes in the current month's directory, creating it if needed.
        return getSorFileName(param,pos,getCurrentSingleSorDir());
    }

    /**
     * Polled by getAllFileList before it starts and before each entry, so a long walk can stop
     * early.
     */
    public interface NCancelListener {
        boolean isCancel();
    }

    public List<File> getAllFileList(File file,NCancelListener checker) {
        // Collects files only, never directories, recursing into subdirectories. Returns null when
        // file is missing or a cancel is seen on entry. A cancel inside the loop stops that level
        // and keeps what was gathered; a subdirectory that returns null is skipped. A plain file
        // yields a one-element list.
        if (!file.exists()) {
            return null;
        }

        if (checker != null) {
            if (checker.isCancel()) {
                return null;
            }
        }

        List<File> files = new ArrayList<File>();
        if (file.isFile()) {
            files.add(file);
        } else {
            File[] subfile = file.listFiles();
            if (subfile != null) {
                for (int i = 0; i < subfile.length; i++) {

                    if (checker != null) {
                        if (checker.isCancel()) {
                            break;
                        }
                    }
                    if (subfile[i].isFile()) {
                        files.add(subfile[i]);
                    } else {
                        List<File> subList = getAllFileList(subfile[i],checker);
                        if (subList != null) {
                            files.addAll(subList);
                        }
                    }
                }
            }
        }

        return files;
    }

    public static String formatFileSizeText(long size) {
        String fileText = null;
        // The thresholds use a strict >, so exactly 1024 prints "1024B" while 1536 prints
        // "1.50KB"; the decimal separator follows the default locale.
        if (size > 1073741824L) {
            fileText = String.format("%.2fGB",(double)size / 1073741824L);
        } else if (size > 1048576L) {
            fileText = String.format("%.2fMB",(double)size / 1048576L);
        } else if (size > 1024L) {
            fileText = String.format("%.2fKB",(double)size / 1024L);
        } else {
            fileText = String.format("%dB",size);
        }

        return fileText;
    }

}
