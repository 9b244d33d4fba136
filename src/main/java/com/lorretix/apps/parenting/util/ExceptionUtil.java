/*
 * Turns a throwable's stack trace, or a list of request params, into text in a StringBuffer that
 * callers can append to, and logs error strings or exceptions through LorretixLog.
 */
package com.lorretix.apps.parenting.util;

import android.content.Context;

import com.lorretix.apps.comm.tools.LorretixLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Turns failures and request params into text for DataResult.error, and reports errors.
 */
public class ExceptionUtil {

    /**
     * The throwable's stack trace.
     */
    public static StringBuffer printException(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        e.printStackTrace(printer);
        // The flush makes sure everything the PrintWriter holds has reached the StringWriter
        // before its buffer is returned.
        printer.flush();
        return writer.getBuffer();
    }

    /**
     * One "name=value" line per param.
     */
    public static StringBuffer printParams(List<NameValuePair> params) {
        StringBuffer buffer = new StringBuffer();
        if (params != null) {
            for (NameValuePair pair : params) {
                // A null params list gives an empty buffer. A null value is written as the text
                // null.
                buffer.append(pair.getName()).append('=').append(pair.getValue()).append('\n');
            }
        }
        return buffer;
    }

    public static void catchException(String error, Context context) {
        // Concatenating with "" turns a null error into the text null.
        LorretixLog.e("" + error);
    }

    public static void catchException(Exception e, Context context) {
        LorretixLog.e(e.toString(), e);
    }
}
