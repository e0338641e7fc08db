/*
 * Logs each message to Android logcat under the caller's simple class name, and to an SLF4J logger
 * that logback writes to daily rolling files after configureLogbackDirectly has run. Configuration
 * happens once per process. It records the folder name in a static field, lets clearLogFile prune
 * old files from that folder, then stops the shared logger context and reloads it from
 * LOGBACK_XML_MULTIPLE with the app and folder names filled in. Each public logging method picks
 * its own logcat level and passes a numeric level to printFileLogMessage for the file side.
 */
package com.norlevan.android.utils;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.ByteArrayInputStream;
import java.io.File;

import nl.beldelix.DateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * log back日志类
 */
public class NLogback {
    /**
     * Age limit in whole days used by clearLogFile; because ages are truncated to whole days, a
     * file must be at least four full days old to exceed it.
     */
    static final byte log_retain_days = 3;
    final byte log_flag = 1;
    private String logTag;
    private Logger fileLog;

    /**
     * LoggerFactory.getLogger(Class) names the logger after the full class name, while logcat gets
     * the simple name; for example, com.x.Foo logs to file as com.x.Foo and to logcat as Foo.
     */
    public NLogback(Class<?> clazz) {
        fileLog = LoggerFactory.getLogger(clazz);
        this.logTag = clazz.getSimpleName();
    }

    static final String LOGBACK_XML = "<configuration>\n" +
            "  <!-- Create a file appender for a log in the application's data directory -->\n" +
            "  <appender name=\"file\" class=\"ch.qos.logback.core.FileAppender\">\n" +
            "    < file>/storage/emulated/0/norlevan/logs/error.log< /file>\n" +
            "    <encoder>\n" +
            "      <pattern>%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n</pattern>\n" +
            "    </encoder>\n" +
            "  </appender>\n" +
            "\n" +
            "  <!-- Write INFO (and higher-level) messages to the log file -->\n" +
            "  <root level=\"INFO\">\n" +
            "    <appender-ref ref=\"file\" />\n" +
            "  </root>\n" +
            "</configuration>";

    /**
     * The #{...} placeholders in this template are replaced as plain text. The result rolls to
     * LOG_HOME/APP_NAME.yyyy-MM-dd.log each day, keeps at most 7 archived days, and lets DEBUG and
     * higher reach the file.
     */
    static final String LOGBACK_XML_MULTIPLE = "<configuration>\n" +
            "<property name=\"APP_NAME\" value=\"#{appName}\" />\n" +
            "<property name=\"LOG_HOME\" value=\"/storage/emulated/0/#{internalStorageFolderName}/logs\" />\n" +
            "<property name=\"ENCODER_PATTERN\" value=\"%d{yyyy-MM-dd  HH:mm:ss.SSS} [%thread] %-5level %logger{80} - %msg%n\" />\n" +
            "<contextName>${APP_NAME}</contextName>\n" +
            "<appender name=\"FILE\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">\n" +
            "        <rollingPolicy class=\"ch.qos.logback.core.rolling.TimeBasedRollingPolicy\">\n" +
            "            <fileNamePattern>${LOG_HOME}/${APP_NAME}.%d{yyyy-MM-dd}.log</fileNamePattern>\n" +
            "            <maxHistory>7</maxHistory>\n" +
            "        </rollingPolicy>\n" +
            "        <encoder class=\"ch.qos.logback.classic.encoder.PatternLayoutEncoder\">\n" +
            "            <pattern>${ENCODER_PATTERN}</pattern>\n" +
            "        </encoder>\n" +
            "    </appender>" +
            "  <!-- Write INFO (and higher-level) messages to logcat -->\n" +
            "  <root level=\"DEBUG\">\n" +
            "    <appender-ref ref=\"FILE\" />\n" +
            "  </root>\n" +
            "</configuration>";
    private static boolean isInit = false;
    private static String internalStorageFolderName;

    /**
     * 配置logback，日志保存在 /storage/emulated/0/{internalStorageFolderName}/logs 下
     *
     * @param appName                   appName，用于logback配置
     * @param internalStorageFolderName internalStorageFolderName
     */
    public static void configureLogbackDirectly(String appName, String internalStorageFolderName) {
        if (isInit) {
            return;
        }
        // Set before clearLogFile, which builds its path from this static field; isInit becomes
        // true only after doConfigure succeeds, so a failed parse lets a later call retry.
        NLogback.internalStorageFolderName = internalStorageFolderName;
        clearLogFile();
        // stop the default context (which may already have been initialized)
        // since we want to reconfigure it
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.stop();
        {
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(lc);

            // For example, appName demo and folder myapp give files like
            // /storage/emulated/0/myapp/logs/demo.<yyyy-MM-dd>.log.
            String xml_logback = LOGBACK_XML_MULTIPLE
                    .replace("#{appName}", appName)
                    .replace("#{internalStorageFolderName}", internalStorageFolderName);

            ByteArrayInputStream is = new ByteArrayInputStream(xml_logback.getBytes());
            try {
                configurator.doConfigure(is);
                isInit = true;
            } catch (JoranException e) {
                Log.d("NLogback", NExceptionUtil.getStackTrace(e));
            }
        }
    }

    // Deletes log files older than log_retain_days
    private static void clearLogFile() {
        String path = String.format("/storage/emulated/0/%s/logs", NLogback.internalStorageFolderName);
        File f = new File(path);
        try {
            File[] files = f.listFiles();
            // listFiles returns null when the folder is missing or unreadable; that case and an
            // empty folder both end the cleanup early.
            if (files == null || files.length == 0) {
                return;
            }
            long now = DateTime.getLocalTime().getTime();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    long lastModified = files[i].lastModified();
                    // Integer division truncates: an age of 3.9 days gives 3 and the file stays,
                    // while 4.0 days gives 4 and the file is deleted; 86,400,000 ms per day fits
                    // in an int.
                    long diff_days = (now - lastModified) / (1000 * 60 * 60 * 24);

                    if (diff_days > log_retain_days) {
                        Log.d("NLogback", String.format("clearLogFile->delete %s", files[i].getName()));
                        files[i].delete();
                    }
                }
            }
        } catch (Exception err) {
            Log.d("NLogback", NExceptionUtil.getStackTrace(err));
        }
    }

    public void debug(String strMessage) {
        Log.d(logTag, strMessage);
        // The single-argument overloads skip String.format, so a literal % in the message is
        // logged unchanged.
        printFileLogMessage(0, strMessage);
    }

    public void debug(String strMessage, Object... args) {
        // If the specifiers and args do not match, String.format throws IllegalFormatException
        // before anything is logged.
        String message = String.format(strMessage, args);
        Log.d(logTag, message);
        printFileLogMessage(0, message);
    }

    public void errorMessage(String strMessage) {
        Log.e(logTag, strMessage);
        printFileLogMessage(3, strMessage);
    }

    public void errorMessage(String strMessage, Object... args) {
        String message = String.format(strMessage, args);
        Log.e(logTag, message);
        printFileLogMessage(3, message);
    }

    public void info(String strMessage) {
        Log.i(logTag, strMessage);
        printFileLogMessage(1, strMessage);
    }

    public void info(String strMessage, Object... args) {
        String message = String.format(strMessage, args);
        Log.i(logTag, message);
        printFileLogMessage(1, message);
    }

    public void error(Exception err) {
        String message = NExceptionUtil.getStackTrace(err);
        Log.e(logTag, message);
        printFileLogMessage(3, message);
    }

    private void printFileLog(Exception err) {
        printFileLogMessage(3, err.toString());
    }

    // level: 0 debug, 1 info, 2 warn, 3 error
    private void printFileLogMessage(int level, String msg) {
        switch (level) {
            case 0:
                fileLog.debug(msg);
                break;
            case 1:
                fileLog.info(msg);
                break;
            case 2:
                fileLog.warn(msg);
                break;
            case 3:
                fileLog.error(msg);
                break;
        }
    }
}
