/*
 * Builds outgoing HTTP request data for the app's API calls and reports the device's connectivity.
 * buildURL, getHttpEntity and getMultipartBodyBuilder take an ordered parameter map. When an
 * EncryptionVO is given, they route through private helpers that can add a web-service token,
 * AES-encrypt values and append a SHA-1 checksum over the key-sorted parameters; otherwise the
 * parameters are appended as they are. The token is read from shared preferences under
 * "pref_app_ws_token"; when that is empty, it is fetched from the token URL, parsed from JSON and
 * stored back there. Apache MultipartEntityBuilder and OkHttp MultipartBody.Builder each get a
 * parallel pair of helpers, and most errors are logged and swallowed, so callers get partial
 * output instead of exceptions.
 */
package com.teldavo.apicall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.teldavo.apicall.model.FileDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields; the only state shared between calls is the token kept
 * in preferences.
 */
public class NetworkUtils {

    /**
     * Maps the telephony radio type to a generation label. LTE gives "4g", the UMTS/EVDO/HSPA
     * family gives "3g", and GPRS/EDGE/CDMA/1xRTT/iDEN give "2g". Any other code, such as
     * NETWORK_TYPE_UNKNOWN, gives "Unknown". The raw code is overwritten with 2, 3, 4 or 0, so the
     * final ternary only has to test those values.
     */
    public static String getNetworkType(Context c) {

        TelephonyManager mTelephonyManager = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = 2;
                break;
            default:
                networkType = 0;
                break;
        }
        return networkType == 2 ? "2g" : networkType == 3 ? "3g"
                : networkType == 4 ? "4g" : "Unknown";
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo yields null and the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String buildURL(Context context, String strUrl, LinkedHashMap<String, Object> mapUrlParameters, boolean allowEmptyParams, EncryptionVO encryptionVO) {
        StringBuilder sbUrl = new StringBuilder();
        try {
            sbUrl.append(strUrl);
            if (mapUrlParameters != null && mapUrlParameters.size() > 0) {

                // Chooses the separator: "?" when the URL has none yet, otherwise "&" unless the
                // URL already ends with "&". This lets the helpers write "key=value&" pairs
                // directly after it.
                if (!strUrl.endsWith("?") && !strUrl.contains("?"))
                    sbUrl.append("?");
                else if (strUrl.contains("?") && !strUrl.endsWith("&"))
                    sbUrl.append("&");

                if (encryptionVO != null) {
                    sbUrl = getEncryptedURL(context, sbUrl, encryptionVO, mapUrlParameters, allowEmptyParams);
                } else {
                    sbUrl = appendParam(sbUrl, mapUrlParameters, allowEmptyParams);
                }
                // Drop the trailing separator
                if (!CommonUtils.isEmpty(sbUrl.toString()))
                    return sbUrl.toString().trim().substring(0,
                            sbUrl.toString().trim().length() - 1);
            }
        } catch (Exception e) {
            HTTPLOG.printLog("CreateURL Error :: " + e.getMessage());
        }
        return sbUrl.toString();
    }

    /**
     * Builds an Apache multipart entity in browser-compatible mode from the map; a null or empty
     * map yields an entity with no parts. Both helpers add parts to the builder passed in and
     * return that same builder. So if one throws here, the built entity still holds every part
     * added before the failure.
     */
    public static HttpEntity getHttpEntity(Context context, boolean allowEmptyParam, LinkedHashMap<String, Object> map, EncryptionVO encryptionVO) throws IOException {
        // Set Entities to request.
        MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
        reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            if (map == null || map.size() == 0)
                return reqEntity.build();
            if (encryptionVO != null) {
                reqEntity = getEncryptedPostParam(context, allowEmptyParam, reqEntity, encryptionVO, map);
            } else {
                reqEntity = appendPostParam(reqEntity, allowEmptyParam, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqEntity.build();
    }

    /**
     * OkHttp counterpart of getHttpEntity. It returns the builder unbuilt, with no multipart type
     * set here. With a null or empty map and no encryption, the builder has no parts, and OkHttp's
     * build() throws an IllegalStateException for a multipart body without parts.
     */
    public static MultipartBody.Builder getMultipartBodyBuilder(Context context, LinkedHashMap<String, Object> map, EncryptionVO encryptionVO) throws IOException {

        MultipartBody.Builder mutlipartBuilder = new MultipartBody.Builder();
        try {
            if (map == null || map.size() == 0)
                return mutlipartBuilder;
            if (encryptionVO != null) {
                mutlipartBuilder = getEncryptedPostParam(context, mutlipartBuilder, encryptionVO, map);
            } else {
                mutlipartBuilder = appendPostParam(mutlipartBuilder, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mutlipartBuilder;
    }

    //URL ENCRYPTION
    private static StringBuilder getEncryptedURL(Context context, StringBuilder sbUrl, EncryptionVO encryptionVO, LinkedHashMap<String, Object> mapUrlParameters, boolean allowEmptyParams) {
        String sha1Url = "";
        String aesUrl = "";
        AESEncrypter aesEncrypter = null;
        // If building the AESEncrypter throws, aesEncrypter stays null and only a log line records
        // it. Each later encrypt call then throws inside its own try block, leaving encryptedValue
        // as "".
        try {
            if (encryptionVO.isDataEncryptEnable())
                aesEncrypter = new AESEncrypter(encryptionVO.getEncryptionKey());
        } catch (Exception e) {
            HTTPLOG.e("Error Encryption", "There is problem in Encryption Key");
        }

        if (encryptionVO.isTokenAuthEnable()) {
            // Passes the preference key and the VO's token to the preference lookup. An empty
            // result triggers generateLiveWSToken, a blocking network fetch, so this path cannot
            // run on Android's main thread.
            String wsToken = SharedPrefrenceUtil.getPrefrence(context, "pref_app_ws_token", encryptionVO.getToken());
            if (TextUtils.isEmpty(wsToken))
                wsToken = generateLiveWSToken(context, encryptionVO, aesEncrypter);
            // The put writes into the caller's map, so the token stays there after the call. With
            // encryption on, the token is sent in clear text and kept out of aesUrl by the
            // token-key checks below.
            mapUrlParameters.put(encryptionVO.getTokenKey(), wsToken);
            // Unencrypted, the token goes out with the other parameters from the map.
            if (encryptionVO.isDataEncryptEnable())
                sbUrl.append(encryptionVO.getTokenKey()).append("=").append(wsToken).append("&");
        }

        // sortByKey returns a new map in case-sensitive String order. After this line, the local
        // variable no longer refers to the caller's map; without checksums, the insertion order is
        // kept.
        if (encryptionVO.isChecksumAuthEnable())
            mapUrlParameters = sortByKey(mapUrlParameters);
        // Without data encryption, the visible parameters are the plain URI-encoded ones; with
        // checksum auth they appear in sorted key order.
        if (!encryptionVO.isDataEncryptEnable()) {
            sbUrl = appendParam(sbUrl, mapUrlParameters, allowEmptyParams);
        }
        // The checksum text uses raw, unencoded values, while aesUrl joins "key=encrypted" pairs
        // with "&". Example with checksum on and {b:"2", a:"1"}: sha1Url becomes "a=1b=2" before
        // hashing. Values dropped by the empty rule are left out of both.
        if (encryptionVO.isDataEncryptEnable() || encryptionVO.isChecksumAuthEnable()) {
            boolean isFirstParam = true;
            for (Map.Entry<String, Object> entry : mapUrlParameters.entrySet()) {
                String keyText = entry.getKey();
                if (entry.getValue() != null && entry.getValue() instanceof String) {
                    String value = String.valueOf(entry.getValue());

                    if (!allowEmptyParams && TextUtils.isEmpty(value))
                        continue;

                    String encryptedValue = "";
                    try {
                        if (encryptionVO.isDataEncryptEnable())
                            encryptedValue = aesEncrypter.encrypt(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isFirstParam) {
                        isFirstParam = false;
                        sha1Url = keyText + "=" + value;
                        if (!keyText.equalsIgnoreCase(encryptionVO.getTokenKey()))
                            aesUrl = keyText + "=" + encryptedValue;
                    } else {
                        sha1Url = sha1Url + keyText + "=" + value;
                        if (!keyText.equalsIgnoreCase(encryptionVO.getTokenKey()))
                            aesUrl = aesUrl + "&" + keyText + "=" + encryptedValue;
                    }

                }
            }
        }

        // The hash is sent under the checksum key, after any token pair and before aesUrl; the
        // checksum pair itself is never part of the hashed text.
        if (encryptionVO.isChecksumAuthEnable()) {
            HTTPLOG.i("HttpRequest", "Sha1Url Pre=" + sha1Url);
            try {
                sha1Url = AESEncrypter.getSHA1(sha1Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HTTPLOG.i("HttpRequest", "Sha1Url final=" + sha1Url);
            sbUrl.append(encryptionVO.getChecksumKey()).append("=").append(sha1Url).append("&");
        }

        // aesUrl has no trailing "&", so the fixed pair that follows supplies the separator. Its
        // own trailing "&" is the one buildURL removes.
        if (encryptionVO.isDataEncryptEnable()) {
            HTTPLOG.i("HttpRequest", "aesUrl Final=" + aesUrl);
            sbUrl.append(aesUrl);
            sbUrl.append("&ws_preview_type=android&");
        }
        return sbUrl;
    }

    /**
     * Appends "key=value&" for each String entry. With allowEmptyParams false, empty values are
     * skipped, and keys for which CommonUtils.isEmpty is true are always skipped. Keys and values
     * are trimmed, and the value is Uri.encode'd with the listed characters left unescaped; for
     * example, "a b&c" becomes "a%20b&c". An exception on one entry is printed and the loop moves
     * on.
     */
    private static StringBuilder appendParam(StringBuilder sbUrl, LinkedHashMap<String, Object> mapUrlParameters, boolean allowEmptyParams) {
        for (Map.Entry<String, Object> entry : mapUrlParameters.entrySet()) {
            try {
                if (entry.getValue() != null && entry.getValue() instanceof String) {
                    if (!allowEmptyParams) {
                        if (entry.getValue() == null || TextUtils.isEmpty((String) entry.getValue()))
                            continue;
                    }
                    if (CommonUtils.isEmpty(entry.getKey()))
                        continue;

                    if (allowEmptyParams) {
                        sbUrl.append(entry.getKey().trim()).append("=").append(Uri.encode(String.valueOf(entry.getValue()).trim(), "@#&=*+-_.,:!?()/~'%")).append("&");
                    } else if (!CommonUtils.isEmpty(String.valueOf(entry.getValue())))
                        sbUrl.append(entry.getKey().trim()).append("=").append(Uri.encode(String.valueOf(entry.getValue()).trim(), "@#&=*+-_.,:!?()/~'%")).append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sbUrl;
    }

    //POST ENCRYPTION
    private static MultipartEntityBuilder appendPostParam(MultipartEntityBuilder reqEntity, boolean allowEmptyParams, LinkedHashMap<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object object = entry.getValue();
            if (object instanceof File) {
                File file = (File) object;
                if (file.exists()) {
                    try {
                        reqEntity.addPart(entry.getKey(), new FileBody(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return reqEntity;
                    }
                }
            } else if (object instanceof FileDetail) {
                FileDetail fileDetail = (FileDetail) object;
                if (fileDetail != null && fileDetail.getFile() != null) {
                    File file = fileDetail.getFile();
                    if (file.exists()) {
                        try {
                            reqEntity.addPart(entry.getKey(), new FileBody(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return reqEntity;
                        }
                    }
                }
            } else {
                if (!allowEmptyParams) {
                    if (object == null || TextUtils.isEmpty(String.valueOf(object)))
                        continue;
                }
                reqEntity.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), ContentType.TEXT_PLAIN);
            }

        }
        return reqEntity;
    }

    /**
     * Apache flavour with an EncryptionVO. The token is handled as in getEncryptedURL, and with
     * checksum auth the map is sorted. With neither data encryption nor checksum, parameters go
     * through appendPostParam unchanged. Otherwise each entry is added while sha1Url grows: files
     * add "key=" with an empty value, and text adds "key=raw value". Text parts carry the
     * AES-encrypted value when data encryption is on, except the token, which stays plain.
     * ws_preview_type=android is added on every path.
     */
    private static MultipartEntityBuilder getEncryptedPostParam(Context context, boolean allowEmptyParams, MultipartEntityBuilder reqEntity, EncryptionVO encryptionVO, LinkedHashMap<String, Object> mapParams) {
        String sha1Url = "";
        AESEncrypter aesEncrypter = null;
        try {
            if (encryptionVO.isDataEncryptEnable())
                aesEncrypter = new AESEncrypter(encryptionVO.getEncryptionKey());
        } catch (Exception e) {
            HTTPLOG.e("Error Encryption", "There is problem in Encryption Key");
        }

        if (encryptionVO.isTokenAuthEnable()) {
            String wsToken = SharedPrefrenceUtil.getPrefrence(context, "pref_app_ws_token", encryptionVO.getToken());
            if (TextUtils.isEmpty(wsToken))
                wsToken = generateLiveWSToken(context, encryptionVO, aesEncrypter);
            mapParams.put(encryptionVO.getTokenKey(), wsToken);
        }

        if (encryptionVO.isChecksumAuthEnable()) {
            mapParams = sortByKey(mapParams);
        }
        if (!encryptionVO.isDataEncryptEnable() && !encryptionVO.isChecksumAuthEnable()) {
            reqEntity = appendPostParam(reqEntity, allowEmptyParams, mapParams);
        } else {
            boolean isFirstParam = true;
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                String keyText = entry.getKey();
                Object object = entry.getValue();
                // Null values are skipped entirely, with no part and no checksum contribution.
                if (object != null) {
                    if (object instanceof File) {
                        File file = (File) object;
                        if (file.exists()) {
                            try {
                                reqEntity.addPart(keyText, new FileBody(file));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return reqEntity;
                            }
                        }
                        // A File adds "key=" to the checksum text even when it does not exist on
                        // disk and no part was added.
                        if (isFirstParam) {
                            isFirstParam = false;
                            sha1Url = keyText + "=" + "";
                        } else {
                            sha1Url = sha1Url + keyText + "=" + "";
                        }
                    } else if (object instanceof FileDetail) {
                        FileDetail fileDetail = (FileDetail) object;
                        if (fileDetail != null && fileDetail.getFile() != null) {
                            File file = fileDetail.getFile();
                            if (file.exists()) {
                                try {
                                    reqEntity.addPart(keyText, new FileBody(file));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return reqEntity;
                                }
                            }
                            // For a FileDetail, the checksum entry depends only on getFile() being
                            // non-null, not on the file existing.
                            if (isFirstParam) {
                                isFirstParam = false;
                                sha1Url = keyText + "=" + "";
                            } else {
                                sha1Url = sha1Url + keyText + "=" + "";
                            }
                        }
                    } else {
                        String value = String.valueOf(object);
                        // Empty text is skipped before it reaches the checksum, so it is neither
                        // sent nor hashed.
                        if (!allowEmptyParams && TextUtils.isEmpty(value))
                            continue;
                        String encryptedValue = "";
                        try {
                            if (encryptionVO.isDataEncryptEnable())
                                encryptedValue = aesEncrypter.encrypt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isFirstParam) {
                            isFirstParam = false;
                            sha1Url = keyText + "=" + value;
                        } else {
                            sha1Url = sha1Url + keyText + "=" + value;
                        }

                        // Example with data encryption and token key "token":
                        // {"token":"t1","a":"1"} sends token=t1 in clear text and sends a as the
                        // encrypted text of "1".
                        if (encryptionVO.isDataEncryptEnable() && !keyText.equalsIgnoreCase(encryptionVO.getTokenKey()))
                            reqEntity.addTextBody(keyText, encryptedValue, ContentType.TEXT_PLAIN);
                        else
                            reqEntity.addTextBody(keyText, value, ContentType.TEXT_PLAIN);
                    }
                }
            }
        }
        // Example: for sorted {a:"1", f:File}, the hashed text is "a=1f=", and its SHA-1 is added
        // as a text part under the checksum key.
        if (encryptionVO.isChecksumAuthEnable()) {
            HTTPLOG.i("HttpRequest", "SHA1 raw=" + sha1Url);
            try {
                sha1Url = AESEncrypter.getSHA1(sha1Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HTTPLOG.i("HttpRequest", "SHA1 Final=" + sha1Url);
            reqEntity.addTextBody(encryptionVO.getChecksumKey(), sha1Url, ContentType.TEXT_PLAIN);
        }
        reqEntity.addTextBody("ws_preview_type", "android", ContentType.TEXT_PLAIN);
        return reqEntity;
    }

    // OkHttp multipart variants
    private static MultipartBody.Builder getEncryptedPostParam(Context context, MultipartBody.Builder mutlipartBuilder, EncryptionVO encryptionVO, LinkedHashMap<String, Object> mapParams) {
        String sha1Url = "";
        AESEncrypter aesEncrypter = null;
        try {
            if (encryptionVO.isDataEncryptEnable())
                aesEncrypter = new AESEncrypter(encryptionVO.getEncryptionKey());
        } catch (Exception e) {
            HTTPLOG.e("Error Encryption", "There is problem in Encryption Key");
        }

        if (encryptionVO.isTokenAuthEnable()) {
            String wsToken = SharedPrefrenceUtil.getPrefrence(context, "pref_app_ws_token", encryptionVO.getToken());
            if (TextUtils.isEmpty(wsToken))
                wsToken = generateLiveWSToken(context, encryptionVO, aesEncrypter);
            mapParams.put(encryptionVO.getTokenKey(), wsToken);
        }

        if (encryptionVO.isChecksumAuthEnable()) {
            mapParams = sortByKey(mapParams);
        }
        if (!encryptionVO.isDataEncryptEnable() && !encryptionVO.isChecksumAuthEnable()) {
            mutlipartBuilder = appendPostParam(mutlipartBuilder, mapParams);
        } else {
            boolean isFirstParam = true;
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                String keyText = entry.getKey();
                Object object = entry.getValue();
                if (object != null) {
                    if (object instanceof File) {
                        File file = (File) object;
                        if (file.exists()) {
                            try {
                                // The part's file name is the file's own name, and its media type
                                // comes from getMediaType's extension lookup.
                                mutlipartBuilder.addFormDataPart(keyText, file.getName(), RequestBody.create(getMediaType(null, file), file));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return mutlipartBuilder;
                            }
                        }
                        if (isFirstParam) {
                            isFirstParam = false;
                            sha1Url = keyText + "=" + "";
                        } else {
                            sha1Url = sha1Url + keyText + "=" + "";
                        }
                    } else if (object instanceof FileDetail) {
                        FileDetail fileDetail = (FileDetail) object;
                        if (fileDetail != null && fileDetail.getFile() != null) {
                            File file = fileDetail.getFile();
                            if (file.exists()) {
                                try {
                                    // A FileDetail can set the part's file name and media type; an
                                    // empty name falls back to the file's own name, and an empty
                                    // type falls back to the extension lookup.
                                    mutlipartBuilder.addFormDataPart(keyText, TextUtils.isEmpty(fileDetail.getFileName())
                                            ? file.getName() : fileDetail.getFileName(), RequestBody.create(getMediaType(fileDetail.getMediaType(), file), file));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return mutlipartBuilder;
                                }
                            }
                            if (isFirstParam) {
                                isFirstParam = false;
                                sha1Url = keyText + "=" + "";
                            } else {
                                sha1Url = sha1Url + keyText + "=" + "";
                            }
                        }
                    } else {
                        String value = String.valueOf(object);
                        String encryptedValue = "";
                        try {
                            if (encryptionVO.isDataEncryptEnable())
                                encryptedValue = aesEncrypter.encrypt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isFirstParam) {
                            isFirstParam = false;
                            sha1Url = keyText + "=" + value;
                        } else {
                            sha1Url = sha1Url + keyText + "=" + value;
                        }

                        // As in the Apache flavour, the token key is sent unencrypted, and other
                        // keys carry the encrypted text when data encryption is on.
                        if (encryptionVO.isDataEncryptEnable() && !keyText.equalsIgnoreCase(encryptionVO.getTokenKey()))
                            mutlipartBuilder.addFormDataPart(keyText, encryptedValue);
                        else
                            mutlipartBuilder.addFormDataPart(keyText, value);

                    }
                }
            }
        }
        if (encryptionVO.isChecksumAuthEnable()) {
            HTTPLOG.i("HttpRequest", "Sha1Url Pre=" + sha1Url);
            try {
                sha1Url = AESEncrypter.getSHA1(sha1Url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HTTPLOG.i("HttpRequest", "Sha1Url final=" + sha1Url);
            mutlipartBuilder.addFormDataPart(encryptionVO.getChecksumKey(), sha1Url);
        }
        // Added after the checksum is computed, so this pair is never part of the hashed text.
        mutlipartBuilder.addFormDataPart("ws_preview_type", "android");
        return mutlipartBuilder;
    }

    /**
     * OkHttp flavour without encryption. Existing files become parts, and a failure on one file is
     * printed and skipped, so later entries are still added. Every other value becomes a form
     * field through String.valueOf, so a null value becomes the text "null".
     */
    private static MultipartBody.Builder appendPostParam(MultipartBody.Builder mutlipartBuilder, LinkedHashMap<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object object = entry.getValue();
            if (object instanceof File) {
                File file = (File) object;
                if (file.exists()) {
                    try {
                        mutlipartBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(getMediaType(null, file), file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (object instanceof FileDetail) {
                FileDetail fileDetail = (FileDetail) object;
                if (fileDetail != null && fileDetail.getFile() != null) {
                    File file = fileDetail.getFile();
                    if (file.exists()) {
                        try {
                            mutlipartBuilder.addFormDataPart(entry.getKey(), TextUtils.isEmpty(fileDetail.getFileName())
                                    ? file.getName() : fileDetail.getFileName(), RequestBody.create(getMediaType(fileDetail.getMediaType(), file), file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                mutlipartBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }

        }
        return mutlipartBuilder;
    }

    /**
     * Fetches a fresh token, extracts it from the JSON and stores it under "pref_app_ws_token"
     * before returning it. The store happens even when parsing yields "".
     */
    public static String generateLiveWSToken(Context context, EncryptionVO encryptionVO, AESEncrypter aesEncrypter) {
        String tokenRes = getTokenFromWS(encryptionVO, aesEncrypter, encryptionVO.getTokenURL());
        String token = getTokenFromJson(tokenRes, encryptionVO);
        SharedPrefrenceUtil.setPrefrence(context, "pref_app_ws_token", token);
        return token;
    }

    /**
     * Opens a blocking connection to url and reads every line, joining them without line breaks.
     * When data encryption is on, the whole body is decrypted. Returns "" if connecting or reading
     * fails, and returns the undecrypted body if only decryption fails.
     */
    public static String getTokenFromWS(EncryptionVO encryptionVO, AESEncrypter aesEncrypter, String url) {
        String response = "";
        try {
            URL wsURL = new URL(url);
            URLConnection connection = wsURL.openConnection();
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder s = new StringBuilder();
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                s.append(sResponse);
            }
            reader.close();
            response = s.toString();

            try {
                if (encryptionVO.isDataEncryptEnable())
                    response = aesEncrypter.decrypt(response);
            } catch (Exception e) {
                HTTPLOG.e("HttpRequest", "Error in token decrypt text>>" + response);
                e.printStackTrace();
            }

        } catch (Exception e) {
            HTTPLOG.d("RESPONSE ERROR", url + ">>" + e.toString());
        }
        return response;
    }

    /**
     * Expects a body like {"data":{"<token key>":"abc"}} and returns "abc". An empty body, invalid
     * JSON or a missing "data" object yields "", and optString also returns "" when the token key
     * is absent from "data".
     */
    private static String getTokenFromJson(String json, EncryptionVO encryptionVO) {
        if (TextUtils.isEmpty(json))
            return "";
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            return data.optString(encryptionVO.getTokenKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a new LinkedHashMap ordered by String.compareTo on the keys, which is
     * case-sensitive, so "B" sorts before "a". A null or empty map is returned as is, and any
     * exception during sorting makes it return null.
     */
    private static LinkedHashMap<String, Object> sortByKey(LinkedHashMap<String, Object> unsortMap) {
        try {

            if (unsortMap == null || unsortMap.size() == 0)
                return unsortMap;
            // Convert Map to List
            List<Map.Entry<String, Object>> list =
                    new LinkedList<Map.Entry<String, Object>>(unsortMap.entrySet());

            // Sort list with comparator, to compare the Map keys
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    return (o1.getKey().compareTo(o2.getKey()));
                }
            });

            // Convert sorted list back to a Map
            LinkedHashMap<String, Object> sortedMap = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
            return sortedMap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static MediaType getMediaType(String type, File f) {

        if (!TextUtils.isEmpty(type)) {
            try {
                return MediaType.parse(type);
            } catch (Exception e) {
                HTTPLOG.e("HTTP CALL", "Error in mime type parsing " + type + ". Error is " + e.getMessage());
            }
        } else if (f != null) {
            try {

                // The extension is taken from the path string; for example, "/sdcard/a/photo.jpg"
                // gives "jpg", which MimeTypeMap maps to "image/jpeg".
                String extension = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
                if (extension != null) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }

                return MediaType.parse(type);
            } catch (Exception e) {
                HTTPLOG.e("HTTP CALL", "Error in mime type parsing " + type + ". Error is " + e.getMessage());
            }
        }
        return MediaType.parse("image/*");
    }

    private static ContentType getContentType(String type, File f) {

        if (!TextUtils.isEmpty(type)) {
            try {
                return ContentType.parse(type);
            } catch (Exception e) {
                HTTPLOG.e("HTTP CALL", "Error in mime type parsing " + type + ". Error is " + e.getMessage());
            }
        } else if (f != null) {
            try {
                String extension = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
                if (extension != null) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                return ContentType.parse(type);
            } catch (Exception e) {
                HTTPLOG.e("HTTP CALL", "Error in mime type parsing " + type + ". Error is " + e.getMessage());
            }
        }
        return ContentType.parse("image/*");
    }
}
