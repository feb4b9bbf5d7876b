package com.teldavo.apicall.utils;

import android.text.TextUtils;
import android.util.Log;

import com.teldavo.apicall.request.HttpUrlApiHelper;

/**
 * Wrappers around android.util.Log that log only while HttpUrlApiHelper.log is true. The flag is
 * read on every call, so toggling it takes effect at once.
 */
public class HTTPLOG
{
	/**
	 * Calls {@link Log#v(String, String)} only when logging is enabled.
	 *
	 * @param strTag
	 *            The tag for the log messages; which should identify your
	 *            component.
	 * @param strMessage
	 *            The message to log.
	 */
	public static void v(final String strTag, final String strMessage)
	{
		if (HttpUrlApiHelper.log)
			Log.v(strTag, getMessage(strMessage)) ;
	}

	/**
	 * Calls {@link Log#d(String, String)} only when logging is enabled.
	 *
	 * @param strtag
	 *            The tag for the log messages; which should identify your
	 *            component.
	 * @param strMessage
	 *            The message to log.
	 */
	public static void d(final String strtag, final String strMessage)
	{
		if (HttpUrlApiHelper.log)
			Log.d(strtag, getMessage(strMessage)) ;
	}

	/**
	 * Calls {@link Log#e(String, String)} only when logging is enabled.
	 *
	 * @param strtag
	 *            The tag for the log messages; which should identify your
	 *            component.
	 * @param strMessage
	 *            The message to log.
	 */
	public static void e(final String strtag, final String strMessage)
	{
		if (HttpUrlApiHelper.log)
			Log.e(strtag, getMessage(strMessage)) ;
	}

	/**
	 * Calls {@link Log#w(String, String)} only when logging is enabled.
	 *
	 * @param strtag
	 *            The tag for the log messages; which should identify your
	 *            component.
	 * @param strMessage
	 *            The message to log.
	 */
	public static void w(final String strtag, final String strMessage)
	{
		if (HttpUrlApiHelper.log)
			Log.w(strtag, getMessage(strMessage)) ;
	}

	/**
	 * Calls {@link Log#i(String, String)} only when logging is enabled.
	 *
	 * @param strtag
	 *            The tag for the log messages; which should identify your
	 *            component.
	 * @param strMessage
	 *            The message to log.
	 */
	public static void i(final String strtag, final String strMessage)
	{
		if (HttpUrlApiHelper.log)
			Log.i(strtag, getMessage(strMessage)) ;
	}

	/**
	 * Log.println throws on a null message, so null or empty messages are replaced with fixed text
	 * instead of crashing the caller.
	 */
	private static String getMessage(String msg)
	{
		// An empty string is replaced as well, not only null.
		if (!TextUtils.isEmpty(msg))
			return msg ;
		else
			return "java.lang.NullPointerException: println needs a message" ;
	}

    /**
     * Always logs under the tag "HttpApiRequest". String.valueOf turns a null text into "null", so
     * this call does not use getMessage.
     */
    public static void printLog(String text) {

		if (HttpUrlApiHelper.log)
        Log.d("HttpApiRequest", String.valueOf(text));
	}
}
