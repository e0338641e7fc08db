/*
 * Renders a throwable's full stack trace into a String by printing it through a PrintWriter onto a
 * StringWriter, closing the writer even if printing throws.
 */
package com.norlevan.android.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NExceptionUtil {
    public static String getStackTrace(Throwable throwable)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
}
