/*
 * Opens files in other apps through view intents and offers related helpers. openImageFile and
 * openPDF build a viewing intent with read-URI and new-task flags. openPDF first asks isInstall
 * whether the package named by WpsModel.PackageName.NORMAL exists; if it does, openPDF targets
 * that package's activity with extras keyed by WpsModel constants, otherwise it leaves the choice
 * to the system. getFileLengthText formats byte counts in binary units.
 */
package com.norlevan.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class OpenFileUtil {

    public static void openImageFile(Context context, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // The read grant lets the receiving app open the content URI, and FLAG_ACTIVITY_NEW_TASK
        // is required when context is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(NBasePath.getUriFromFile(context, file), "image/*");
        context.startActivity(intent);
    }

    public static boolean isInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Scans every package returned by getInstalledPackages and compares names ignoring case;
        // on Android 11 and later that list holds only packages visible to this app, so an
        // installed but hidden package yields false.
        List<PackageInfo> pis = pm.getInstalledPackages(0);
        for (int i = 0; i < pis.size(); i++) {
            PackageInfo per = pis.get(i);

            if (per.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void openPDF(Context c, String filePath) {
        Uri uri = null;

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(c, NBasePath.def_fileprovider, new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            // These extras are attached only when the targeted package is installed; they request
            // normal open mode and a close broadcast, pass the caller's package name, and set
            // ClearTrace to true.
            Bundle bundle = new Bundle();
            bundle.putString(WpsModel.OPEN_MODE, WpsModel.OpenMode.NORMAL);
            bundle.putBoolean(WpsModel.SEND_CLOSE_BROAD, true);
            bundle.putString(WpsModel.THIRD_PACKAGE, c.getPackageName());
            bundle.putBoolean(WpsModel.CLEAR_TRACE, true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/pdf");
            // open with WPS when installed, otherwise let the system choose
            if (isInstall(c, WpsModel.PackageName.NORMAL)) {
                intent.setClassName(WpsModel.PackageName.NORMAL,
                        WpsModel.ClassName.NORMAL);
                intent.putExtras(bundle);
            } else {
                // Without a fixed class, the DEFAULT category lets any activity registered for
                // application/pdf resolve the intent.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }

            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件长度大小的显示字样
     *
     * @param filelength 文件长度
     * @return 返回可以用于显示的文字
     */
    public static String getFileLengthText(long filelength) {
        // Each tier divides by a power of 1024 and shows more decimals as units grow: 512 gives
        // 512B, 1536 gives 1.5KB, 5242880 gives 5.00MB and 2147483648 gives 2.0000GB. Negative
        // values stay in the bytes tier, and String.format uses the default locale's decimal
        // separator.
        if (filelength < 1024) {
            return String.format("%dB", filelength);
        } else if (filelength < 1024 * 1024) {
            return String.format("%.1fKB", filelength / 1024.0);
        } else if (filelength < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", filelength / (1024.0 * 1024));
        } else {
            return String.format("%.4fGB", filelength / (1024.0 * 1024 * 1024));
        }

    }

    /**
     * A non-static inner class holding only compile-time String constants, which openPDF reads
     * statically without any OpenFileUtil instance.
     */
    public class WpsModel {

        /**
         * 打开文档
         */
        public static final String OPEN_MODE = "OpenMode";

        /**
         * NORMAL and ENGLISH hold the same package name, so choosing between them changes nothing.
         */
        public class PackageName {
            //公共版本
            public static final String NORMAL = "cn.wps.moffice_eng";
            //英文版
            public static final String ENGLISH = "cn.wps.moffice_eng";
        }

        /**
         * All three constants name the same activity.
         */
        public class ClassName {
            //企业版
            public static final String ENTERPRISE = "cn.wps.moffice.documentmanager.PreStartActivity2";

            //公共版本
            public static final String NORMAL = "cn.wps.moffice.documentmanager.PreStartActivity2";

            //英文版
            public static final String ENGLISH = "cn.wps.moffice.documentmanager.PreStartActivity2";
        }

        public class Reciver {

            /**
             * 返回按钮消息
             */
            public static final String ACTION_BACK = "com.kingsoft.writer.back.key.down";

            /**
             * HOME按钮消息
             */
            public static final String ACTION_HOME = "com.kingsoft.writer.home.key.down";

            /**
             * 文档保存消息
             */
            public static final String ACTION_SAVE = "cn.wps.moffice.file.save";

            /**
             * 结束编辑消息
             */
            public static final String ACTION_CLOSE = "cn.wps.moffice.file.close";
        }

        public class OpenMode {
            public static final String NORMAL = "Normal";
            public static final String READ_ONLY = "ReadOnly";

            /**
             * 可以实现强制阅读模式强制隐藏Wps自身的保存按钮，导航条该模式下，在手机控制保存按钮，则会实现手机端强制保存文件
             */
            public static final String READ_MODE = "ReadMode";

            public static final String SAVE_ONLY = "SaveOnly";
        }

        /**
         * 结束编辑时发送结束广播
         */
        public static final String SEND_CLOSE_BROAD = "SendCloseBroad";

        /**
         * 保存后发送保存广播
         */
        public static final String SEND_SAVE_BROAD = "SendSaveBroad";

        /**
         * 开启进入编辑屏幕自动锁定功能。默认：false
         */
        public static final String VIEW_PROGRESS = "ViewProgress";

        public static final String THIRD_PACKAGE = "ThirdPackage";
        /**
         * 打开文档时文件的顶部位置
         */
        public static final String VIEW_SCALE_Y = "ViewScrollY";

        /**
         * 指定在打开分享文档的时候需要给文档定义一个保存路径.以第三方指定的文件路径为准(如："Storage0/Temp/jpx@abcd.doc")
         * .第三方应用必须捕获文档保存广播{"action":"cn.wps.moffice.file.save"}
         * ，才能在文档保存后进行回写 如果不给这个字段，则程序默认只给只读模式
         *
         */
        public static final String SAVE_PATH = "SavePath";

        public static final String CLEAR_TRACE = "ClearTrace";
        public static final String CLEAR_FILE = "ClearFile";
        public static final String CACHE_FILE_INVISIBLE = "CacheFileInvisible";
        public static final String CLEAR_BUFFER = "ClearBuffer";
        public static final String BACKKEY_DOWN = "BackKeyDown";
        public static final String HOMEKEY_DOWN = "HomeKeyDown";
        public static final String USER_NAME = "UserName";

        /**
         * 界面打开后自动跳到批注或者修订界面
         * ，值为true表示跳到审阅界面，值为false表示跳到阅读界面(没有锁定的状态下)。默认：false
         */
        public static final String AUTO_JUMP = "AutoJump";

        /**
         * 进入批注或者修订模式，可选值为："true"
         * ,"false"。需要文档锁定入口显示为否的模式下才会生效
         */
        public static final String ENTER_REVISE_MODE = "EnterReviseMode";

        public static final String VIEW_SCALE = "ViewScale";

        /**
         * 打开文档时文件的最左边位置,需要跟（"ViewScrollY"一起使用 )
         */
        public static final String VIEW_SCALE_X = "ViewScrollX";

    }
}
