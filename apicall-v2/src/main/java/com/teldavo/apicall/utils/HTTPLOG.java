/*
 * Wraps android.util.Log so that every call first checks the shared static flag
 * HttpUrlApiHelper.log and writes nothing when it is false; isLogEnable reads that same flag. The
 * five level methods pass their text through getMessage, while printLog logs at debug level under
 * a fixed tag.
 */
package com.teldavo.apicall.utils;

import android.text.TextUtils;
import android.util.Log;

import com.teldavo.apicall.request.HttpUrlApiHelper;

/*
 * DEBUG GUIDE FOR ANDROID : (For using this Helper class)
 *
 * ANDROID_LOG_VERBOSE = 2;
 * ANDROID_LOG_DEBUG   = 3;
 * ANDROID_LOG_INFO    = 4;
 * ANDROID_LOG_WARN    = 5;
 * ANDROID_LOG_ERROR   = 6;
 */
public class HTTPLOG {

    public static void v(String TAG, String MESSAGE) {
        if (HttpUrlApiHelper.log) {
            Log.v(TAG, getMessage(MESSAGE));
        }
    }

    public static void d(String TAG, String MESSAGE) {
        if (HttpUrlApiHelper.log) {
            Log.d(TAG, getMessage(MESSAGE));
        }
    }

    public static void e(String TAG, String MESSAGE) {
        if (HttpUrlApiHelper.log) {
            Log.e(TAG, getMessage(MESSAGE));
        }
    }

    public static void w(String TAG, String MESSAGE) {
        if (HttpUrlApiHelper.log) {
            Log.w(TAG, getMessage(MESSAGE));
        }
    }

    public static void i(String TAG, String MESSAGE) {
        if (HttpUrlApiHelper.log) {
            Log.i(TAG, getMessage(MESSAGE));
        }
    }

    /**
     * Log rejects a null message, so both null and "" are replaced here with fixed text instead of
     * being passed on.
     */
    private static String getMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        } else {
            return "java.lang.NullPointerException: println needs a message";
        }
    }

    /**
     * String.valueOf turns null into the text "null", so this path never uses the getMessage
     * fallback.
     */
    public static void printLog(String msg) {
        if (HttpUrlApiHelper.log) {
            Log.d("HttpApiRequest", String.valueOf(msg));
        }
    }

    public static boolean isLogEnable() {
        return HttpUrlApiHelper.log;
    }
}
