/*
 * Shared constants for an HTTP request layer: progress-bar styles, MIME content types, timeouts,
 * error codes and messages, request method codes, preference keys and groups of response codes.
 * Interface fields are implicitly public, static and final, so every value here is a fixed
 * constant.
 */
package com.teldavo.apicall.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public interface IApiConstants {

    public enum ProgressBarType {NONE, DEFAULT, PROGRESS_HUD}
    /**
     * Each constant carries its MIME string, which getContentType returns for places that need
     * plain text, such as a header value.
     */
    public enum ContentType {
        APPLICATION_ATOM_XML("application/atom+xml"),
        APPLICATION_FORM_URLENCODED("application/x-www-form-urlencoded"),
        APPLICATION_JSON("application/json"),
        APPLICATION_OCTET_STREAM("application/octet-stream"),
        APPLICATION_SVG_XML("application/svg+xml"),
        APPLICATION_XHTML_XML("application/xhtml+xml"),
        APPLICATION_XML("application/xml"),
        MULTIPART_FORM_DATA("multipart/form-data"),
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain"),
        TEXT_XML("text/xml"),
        WILDCARD("*/*");

        String content_type;
        private ContentType(String content_type) { this.content_type = content_type;}
        public String getContentType(){ return this.content_type; }
    };
    String TAG = "HttpRequest";
    int CONNECTION_TIMEOUT_PERIOD = 60000;
    int REQUEST_TIMEOUT_PERIOD = 60000;
    /**
     * Both codes are negative, so they cannot collide with real HTTP status codes, which are
     * always positive.
     */
    int NETWORK_NOT_AVAILABLE_ERROR_CODE = -1000;
    int DATA_PARSE_ERROR = -500;
    String NO_NETWORK_MESSAGE = "Network connection not available.";
    String BAD_GATEWAY_MESSAGE = "Response bad gate way.";
    String PARSE_ERROR_MESSAGE = "Data unable to parse.";
    String CONNECTION_ESTABLISHMENT_ERROR = "Error while establishing connection";
    String CONNECTION_TIMEOUT_ERROR = "Connection timeout.";
    String DEFAULT_PROGRESS_MSG = "Please Wait...";
    /**
     * Request methods are plain ints rather than an enum, and RequestMethod marks the ints meant
     * to hold one of these two codes.
     */
    int GET = 0;
    int POST = 1;
    @RequestMethod int DEFAULT_REQ_METHOD = GET;

    ProgressBarType DEFAULT_PB_TYPE = ProgressBarType.PROGRESS_HUD;

    String PREF_APP_WS_TOKEN = "pref_app_ws_token";
    String VALUE_APP_SYS_PREVIEW_TYPE = "android";
    String KEY_APP_SYS_PREVIEW_TYPE = "ws_preview_type";
    /**
     * Arrays.asList returns fixed-size lists, so codes can be tested with contains but not added
     * or removed.
     */
    List<Integer> CODE_WS_TOKEN_EXPIRY = Arrays.asList(-2, -3, -4, -5, -200, -300, -400, -500);
    List<Integer> CODE_WS_CHECKSUM = Arrays.asList(-1, -100);

    String ERROR_ENCRYPTION = "Internal Server error!! Error occurred at data encryption!!";
    String ERROR_CHECKSUM = "Internal Server error!! CheckSum failed!!";
    String ERROR_TOKEN = "Token error!!";

    String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * SOURCE retention means the compiler discards this annotation, so it has no effect at runtime
     * and only source-level tools can see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RequestMethod {}
}
