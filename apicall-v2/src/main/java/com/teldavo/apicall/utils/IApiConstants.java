/*
 * Holds the constants shared across the request code; as interface fields they are all implicitly
 * public, static and final, and the nested enums are implicitly static. ContentType maps each
 * entry to its MIME string through getContentType. The defaults pick GET and the progress HUD for
 * requests that set neither.
 */
package com.teldavo.apicall.utils;

import java.util.Arrays;
import java.util.List;

public interface IApiConstants {

    public static enum ContentType {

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

        ContentType(String content_type) {
            this.content_type = content_type;
        }

        public String getContentType() {
            return content_type;
        }
    }

    String TAG = "HttpRequest";
    /**
     * Both timeouts are in milliseconds: 2 * 60 * 1000 = 120000, which is two minutes.
     */
    int CONNECTION_TIMEOUT_PERIOD = 2 * 60 * 1000;
    int REQUEST_TIMEOUT_PERIOD = 2 * 60 * 1000;
    /**
     * These local error codes are negative, so they cannot collide with HTTP status codes, which
     * are positive.
     */
    int NETWORK_NOT_AVAILABLE_ERROR_CODE = -1000;
    int DATA_PARSE_ERROR = -500;
    // ERROR MESSAGES
    String NO_NETWORK_MESSAGE = "Network connection not available.";
    String BAD_GATEWAY_MESSAGE = "Response bad gate way.";
    String PARSE_ERROR_MESSAGE = "Data unable to parse.";
    String CONNECTION_ESTABLISHMENT_ERROR = "Error while establishing connection";
    String CONNECTION_TIMEOUT_ERROR = "Connection timeout.";
    String SERVER_ERROR = "Server error! Please try again.";
    String NO_DATA_FOUND = "No data found.";
    // ERROR MESSAGES - END
    // REQUEST METHOD - START
    int GET = 0;
    /**
     * Request methods are plain ints, GET = 0 and POST = 1, not an enum, so any other int value
     * still compiles where a method is expected.
     */
    int POST = 1;
    // REQUEST METHOD - END
    // DEFAULT VALUES - START
    String DEFAULT_PROGRESS_MSG = "Please Wait...";
    int DEFAULT_REQ_METHOD = GET;
    ProgressBarType DEFAULT_PB_TYPE = ProgressBarType.PROGRESS_HUD;

    static enum ProgressBarType {
        NONE, DEFAULT, PROGRESS_HUD, CUSTOM
    }

    // DEFAULT VALUES - END
    String PREF_APP_WS_TOKEN = "pref_app_ws_token";
    String VALUE_APP_SYS_PREVIEW_TYPE = "android";
    String KEY_APP_SYS_PREVIEW_TYPE = "ws_preview_type";
    /**
     * Arrays.asList gives fixed-size lists, so add or remove throws UnsupportedOperationException.
     * The -500 here equals DATA_PARSE_ERROR, so a lookup in this list also matches that code.
     */
    List<Integer> CODE_WS_TOKEN_EXPIRY = Arrays.asList(-2, -3, -4, -5, -200, -300, -400, -500);
    List<Integer> CODE_WS_CHECKSUM = Arrays.asList(-1, -100);
    String ERROR_ENCRYPTION = "Internal Server error!! Error occurred at data encryption!!";
    String ERROR_CHECKSUM = "Internal Server error!! CheckSum failed!!";
    String ERROR_TOKEN = "Token error!!";
    String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

}
