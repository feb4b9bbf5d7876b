/*
 * Sends one configured HTTP request off the main thread, through either HttpURLConnection or
 * OkHttp, and hands the reply to a callback. ApiRequestBuilder fills the inherited fields of a
 * request instance. executeRequest checks the network, shows progress and starts HandelApiRequest.
 * Its doInBackground picks requestOkHttpAPI or requestAPI by isOkHttp, and each returns a
 * CITResponse whose null data marks failure. onPostExecute then reports the error to the listener
 * or passes the body to handleApiResponse, which may decrypt it, may clear the token and re-run
 * executeRequest, and finally hands it to CITApiResponse.
 */
package com.teldavo.apicall.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.utils.AESEncrypter;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from ApiRequestBuilder.
 */
public class HttpUrlApiRequest extends HttpUrlApiHelper {
    private HttpUrlApiRequest(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when context is null. When offline it reports NETWORK_NOT_AVAILABLE_ERROR_CODE
     * with isNetworkAvailable false and shows no progress. Each call starts a fresh AsyncTask,
     * which is also how handleApiResponse retries after an expired token.
     */
    public void executeRequest() {
        if (this.context != null) {
            if (NetworkUtils.isNetworkConnected(this.context)) {
                showProgress();
                new HandelApiRequest().execute();
            } else {
                if (this.listener != null)
                    this.listener.onApiErrorCallback(this.requestCode, false, IApiConstants.NETWORK_NOT_AVAILABLE_ERROR_CODE, "Network connection not available.");
            }
        }
    }

    /**
     * doInBackground does the blocking network work. onPostExecute runs back on the main thread,
     * so progress dismissal and listener calls happen there.
     */
    private class HandelApiRequest extends AsyncTask<Void, Void, CITResponse> {
        @Override
        protected CITResponse doInBackground(Void... params) {
            if (isOkHttp) {
                return requestOkHttpAPI();
            } else {
                return requestAPI();
            }
        }

        @Override
        protected void onPostExecute(CITResponse citResponse) {
            dismissProgress();
            // Both request methods set data to null on every error path, leaving responseCode and
            // errorMessage to carry the reason to the listener.
            if (citResponse.data == null) {
                if (listener != null)
                    listener.onApiErrorCallback(requestCode, citResponse.isNetworkAvailable, citResponse.responseCode, citResponse.errorMessage);
            } else {
                handleApiResponse(citResponse.data);
            }
        }
    }

    /**
     * responseCode starts at 2 and keeps that value if an exception is thrown before any reply
     * code is read and no catch branch replaces it.
     */
    protected CITResponse requestAPI() {
        CITResponse citResponse = new CITResponse();
        try {
            citResponse.responseCode = 2;
            citResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(context);

            URL wsUrl = null;
            // GET folds the params into the URL through buildURL, and POST uses url unchanged. Any
            // other method leaves wsUrl null and ends at the -1500 result below. Only spaces are
            // escaped, as %20.
            if (this.requestMethod == IApiConstants.GET) {
                // The built URL is kept apart from this.url, so a retried request builds on the
                // URL that was given.
                String builtUrl = NetworkUtils.buildURL(context, this.url, this.mapInputParams, this.allowEmptyParams, this.encryptionVO);
                wsUrl = new URL(builtUrl.replaceAll(" ", "%20"));
            } else if (this.requestMethod == IApiConstants.POST) {
                wsUrl = new URL(this.url.replaceAll(" ", "%20"));
            }

            // The connection is null only when wsUrl is null, meaning the method was neither GET
            // nor POST.
            HttpURLConnection connection = wsUrl != null ? (HttpURLConnection) wsUrl.openConnection() : null;
            if (connection == null) {
                citResponse.responseCode = -1500;
                citResponse.errorMessage = "Error while establishing connection";
                citResponse.data = null;
                return citResponse;
            }
            // Both timeouts are 30 seconds, given in milliseconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (this.requestMethod == IApiConstants.GET) {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(false);
            } else {
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestProperty("Connection", "Keep-Alive");
                // Only header values that are Strings are sent, and header() sets attachedHeader
                // only for a non-empty map.
                if (this.attachedHeader) {
                    if (this.mapHeader != null) {
                        for (Map.Entry<String, Object> entry : this.mapHeader.entrySet()) {
                            if (entry.getValue() instanceof String) {
                                connection.addRequestProperty(entry.getKey(), entry.getValue().toString());
                            }
                        }
                    }
                    if (contentType != null) {
                        connection.addRequestProperty("Content-type", this.contentType.getContentType());
                    }
                }
                // A content object takes precedence over mapInputParams, so when both are set the
                // params are not sent. setRequestProperty replaces any Content-type added just
                // above, so the header appears once.
                if (content != null) {
                    if (contentType != null)
                        connection.setRequestProperty("Content-type", this.contentType.getContentType());
                    String data;
                    // JSON content goes through CommonUtils.convertToJSON, and every other type is
                    // sent as the object's toString().
                    if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
                        data = CommonUtils.convertToJSON(content).toString();
                    } else {
                        data = content.toString();
                    }
                    // The text is sent as UTF-8, and the length counts its bytes.
                    byte[] bytes = data.getBytes("UTF-8");
                    connection.addRequestProperty("Content-length", bytes.length + "");
                    OutputStream os = connection.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    dos.write(bytes);
                    dos.flush();
                    dos.close();
                    os.close();

                } else if (mapInputParams != null && mapInputParams.size() > 0) {
                    HttpEntity reqEntity = NetworkUtils.getHttpEntity(context, this.allowEmptyParams, this.mapInputParams, encryptionVO);
                    connection.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
                    connection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());
                    reqEntity.writeTo(connection.getOutputStream());
                }
            }

            // The body is already written at this point. getResponseCode then blocks until the
            // server answers.
            connection.connect();
            citResponse.responseCode = connection.getResponseCode();
            // Only 200 counts as success, so a 201 or 204 is reported as an error, with the error
            // stream's text as the message.
            if (citResponse.responseCode != HttpURLConnection.HTTP_OK) {
                citResponse.errorMessage = CommonUtils.convertStreamToString(connection.getErrorStream());
                citResponse.data = null;
            } else {
                String requestResponse = CommonUtils.convertStreamToString(connection.getInputStream());
                connection.disconnect();
                citResponse.data = requestResponse;
            }
        } catch (ConnectException e) {
            e.printStackTrace();
            HTTPLOG.printLog("CONNECTION ERROR :: " + e.toString());
            citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
            citResponse.errorMessage = "Connection timeout.";
            citResponse.data = null;
        } catch (IOException e) {
            e.printStackTrace();
            HTTPLOG.printLog("IO ERROR :: " + e.toString());
            citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            citResponse.errorMessage = e.getMessage();
            citResponse.data = null;
        } catch (Exception e) {
            e.printStackTrace();
            HTTPLOG.printLog("RESPONSE ERROR :: " + e.toString());
            if (citResponse.responseCode == HttpURLConnection.HTTP_OK) {
                citResponse.data = null;
                citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                citResponse.errorMessage = e.getMessage();
            }

            // The classes are compared exactly, so subclasses of these exceptions do not match.
            if (e.getClass() == FileNotFoundException.class ||
                    e.getClass() == UnknownHostException.class ||
                    e.getClass() == IllegalStateException.class) {
                citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                citResponse.errorMessage = "Response bad gate way.";
                citResponse.data = null;
            } else if (e.getClass() == TimeoutException.class
                    ) {
                citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                citResponse.errorMessage = e.getMessage();
            }

        }
        return citResponse;
    }

    /**
     * Runs on the main thread from onPostExecute. If decryption fails, the still-encrypted text
     * goes on through the token check and the handlers.
     */
    protected <T> void handleApiResponse(String response) {
        HTTPLOG.printLog("Api URL : " + this.url);
        HTTPLOG.printLog("Api Response : " + response);
        if (encryptionVO != null && !TextUtils.isEmpty(response)) {
            if (this.encryptionVO.isDataEncryptEnable()) {
                try {
                    AESEncrypter aesEncrypter = new AESEncrypter(this.encryptionVO.getEncryptionKey());
                    HTTPLOG.i("HttpUrlApi", "Encrypted response >>" + response);
                    response = aesEncrypter.decrypt(response);
                    HTTPLOG.i("HttpUrlApi", "Decrypted response >>" + response);
                } catch (Exception e) {
                    HTTPLOG.e("HttpUrlApi", "Error in decrypt text>>" + response);
                    e.printStackTrace();
                }

            }
            // Suppose the retry limit is 2, the count starts at 0 and the server keeps answering
            // with an expired code. The first two replies each clear the token in encryptionVO and
            // in the "pref_app_ws_token" preference, then re-run the request without notifying the
            // listener. The third reply passes through to CITApiResponse.
            if (this.encryptionVO.isTokenAuthEnable()) {
                int result = getSuccessFromJson(response);
                if ((encryptionVO.getTokenExpiredCode().contains(result)) && tokenRetryCount < encryptionVO.getTokenRetryCount()) {
                    tokenRetryCount++;
                    encryptionVO.setToken(null);
                    SharedPrefrenceUtil.setPrefrence(context, "pref_app_ws_token", null);
                    this.executeRequest();
                    return;
                }
            }
        }

        // returnCITResponse decides which CITApiResponse handler parses the text into modelClass
        // and calls the listener.
        if (returnCITResponse) {
            CITApiResponse.handleCITResponse(context, response, modelClass, requestCode, listener);
        } else {
            CITApiResponse.handleDefaultResponse(context, response, modelClass, requestCode, listener);
        }

    }

    /**
     * Creates a new OkHttpClient on every call and sets no timeouts, so the client's defaults
     * apply.
     */
    protected CITResponse requestOkHttpAPI() {
        CITResponse citResponse = new CITResponse();
        OkHttpClient client = new OkHttpClient();
        try {
            citResponse.responseCode = 2;
            citResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(context);

            URL wsUrl;
            // Unlike requestAPI, every non-GET method uses the plain url here.
            if (this.requestMethod == IApiConstants.GET) {
                String builtUrl = NetworkUtils.buildURL(context, this.url, this.mapInputParams, this.allowEmptyParams, this.encryptionVO);
                wsUrl = new URL(builtUrl.replaceAll(" ", "%20"));
            } else {
                wsUrl = new URL(this.url.replaceAll(" ", "%20"));
            }

            Request.Builder builder = new Request.Builder();
            // If OkHttp rejects the URL, url() throws. That case reports -1500, as a missing
            // connection does in requestAPI.
            try {
                builder.url(wsUrl);
            } catch (Exception e) {
                citResponse.responseCode = -1500;
                citResponse.errorMessage = "Error while establishing connection";
                citResponse.data = null;
                return citResponse;
            }

            if (this.requestMethod != IApiConstants.GET) {
                // Headers are attached only to non-GET requests. The content type travels in the
                // RequestBody's media type, not as a header.
                if (this.attachedHeader) {
                    if (this.mapHeader != null) {
                        for (Map.Entry<String, Object> entry : this.mapHeader.entrySet()) {
                            if (entry.getValue() instanceof String) {
                                builder.addHeader(entry.getKey(), entry.getValue().toString());
                            }
                        }
                    }
                }

                if (content != null) {
                    String data;
                    if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
                        data = CommonUtils.convertToJSON(content).toString();
                    } else {
                        data = content.toString();
                    }
                    // This length is the string's char count.
                    builder.addHeader("Content-length", data.length() + "");
                    // contentType defaults to TEXT_PLAIN from the builder, and its string is
                    // parsed into the body's media type.
                    builder.post(RequestBody.create(MediaType.parse(this.contentType.getContentType()), data));
                } else if (mapInputParams != null && mapInputParams.size() > 0) {
                    // The multipart body is always typed multipart/form-data. allowEmptyParams is
                    // not passed here, unlike the form entity in requestAPI.
                    MultipartBody.Builder mutlipartBuilder = NetworkUtils.getMultipartBodyBuilder(context, this.mapInputParams, encryptionVO);
                    mutlipartBuilder.setType(MediaType.parse(IApiConstants.ContentType.MULTIPART_FORM_DATA.getContentType()));
                    builder.post(mutlipartBuilder.build());
                }

            }
            Request request = builder.build();
            Response okResponse = client.newCall(request).execute();
            citResponse.responseCode = okResponse.code();
            // On a non-200 reply, the message is the status reason phrase rather than the body,
            // and the response is closed. On success, body().string() reads the whole body and
            // closes it.
            if (citResponse.responseCode != HttpURLConnection.HTTP_OK) {
                citResponse.errorMessage = okResponse.message();
                citResponse.data = null;
                okResponse.close();
            } else {
                citResponse.data = okResponse.body().string();
            }
        } catch (ConnectException e) {
            e.printStackTrace();
            HTTPLOG.printLog("CONNECTION ERROR :: " + e.toString());
            citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
            citResponse.errorMessage = "Connection timeout.";
            citResponse.data = null;
        } catch (IOException e) {
            e.printStackTrace();
            HTTPLOG.printLog("IO ERROR :: " + e.toString());
            citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            citResponse.errorMessage = e.getMessage();
            citResponse.data = null;
        } catch (Exception e) {
            e.printStackTrace();
            HTTPLOG.printLog("RESPONSE ERROR :: " + e.toString());
            if (citResponse.responseCode == HttpURLConnection.HTTP_OK) {
                citResponse.data = null;
                citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                citResponse.errorMessage = e.getMessage();
            }

            if (e.getClass() == FileNotFoundException.class ||
                    e.getClass() == UnknownHostException.class ||
                    e.getClass() == IllegalStateException.class) {
                citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                citResponse.errorMessage = "Response bad gate way.";
                citResponse.data = null;
            } else if (e.getClass() == TimeoutException.class
                    ) {
                citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                citResponse.errorMessage = e.getMessage();
            }
        }
        return citResponse;
    }

    /**
     * Wraps one request instance from construction onward. build() returns that same instance, so
     * builder calls made after build() still change it.
     */
    public static class ApiRequestBuilder {
        HttpUrlApiRequest request;

        /**
         * Defaults are no headers, the DEFAULT progress bar and TEXT_PLAIN content. All other
         * fields keep the values inherited from HttpUrlApiHelper.
         */
        public ApiRequestBuilder(Context context) {
            this.request = new HttpUrlApiRequest(context);
            request.attachedHeader = false;
            request.progressBarType = IApiConstants.ProgressBarType.DEFAULT;
            request.contentType = IApiConstants.ContentType.TEXT_PLAIN;
        }

        public ApiRequestBuilder url(String url) {
            this.request.url = url;
            return this;
        }

        public ApiRequestBuilder contentType(IApiConstants.ContentType contentType) {
            this.request.contentType = contentType;
            return this;
        }

        public ApiRequestBuilder requestMethod(int requestMethod) {
            this.request.requestMethod = requestMethod;
            return this;
        }

        public ApiRequestBuilder requestCode(int requestCode) {
            this.request.requestCode = requestCode;
            return this;
        }

        /**
         * An empty or null map leaves attachedHeader false, so no custom headers are sent.
         */
        public ApiRequestBuilder header(LinkedHashMap<String, Object> mapHeader) {
            this.request.mapHeader = mapHeader;
            request.attachedHeader = mapHeader != null && mapHeader.size() > 0;
            return this;
        }

        public ApiRequestBuilder params(LinkedHashMap<String, Object> mapParams) {
            this.request.mapInputParams = mapParams;
            return this;
        }

        public ApiRequestBuilder contentParam(Object objectParam) {
            this.request.content = objectParam;
            return this;
        }

        public ApiRequestBuilder progressMessage(String message) {
            this.request.progressMessage = message;
            return this;
        }

        public ApiRequestBuilder progressTitle(String title) {
            this.request.progressTitle = title;
            return this;
        }

        /**
         * A null value falls back to DEFAULT.
         */
        public ApiRequestBuilder progressBarType(IApiConstants.ProgressBarType progressBarType) {
            this.request.progressBarType = progressBarType == null ? IApiConstants.ProgressBarType.DEFAULT : progressBarType;
            return this;
        }

        /**
         * modelClass is taken from the first type argument of the listener class's first directly
         * implemented interface. For example, an anonymous IWsCallBack<UserModel> gives UserModel.
         * A lambda, a raw implementation, a generic argument such as List<UserModel>, or a class
         * with no direct interface throws inside the try, and modelClass is left unchanged.
         */
        public ApiRequestBuilder callback(IWsCallBack<?> callBack) {
            if (callBack != null) {
                this.request.listener = callBack;
                try {
                    ParameterizedType parameterizedType = (ParameterizedType) this.request.listener.getClass().getGenericInterfaces()[0];
                    if (parameterizedType != null && parameterizedType.getActualTypeArguments() != null) {
                        this.request.modelClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ApiRequestBuilder allowEmptyParams(boolean allowEmptyParams) {
            this.request.allowEmptyParams = allowEmptyParams;
            return this;
        }

        public ApiRequestBuilder callOkHttp(boolean okHttp) {
            this.request.isOkHttp = okHttp;
            return this;
        }

        public ApiRequestBuilder returnCITResponse(boolean returnCITResponse) {
            this.request.returnCITResponse = returnCITResponse;
            return this;
        }

        /**
         * encryptionVO is created by whichever of the three security setters runs first, and all
         * three write into that same object.
         */
        public ApiRequestBuilder dataEncryptEnable(boolean isDataEncryptEnable, String encryptionKey) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setDataEncryptEnable(isDataEncryptEnable);
            request.encryptionVO.setEncryptionKey(encryptionKey);
            return this;
        }

        public ApiRequestBuilder checksumAuthEnable(boolean isChecksumAuthEnable, String checksumKey) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setChecksumAuthEnable(isChecksumAuthEnable);
            request.encryptionVO.setChecksumKey(checksumKey);
            return this;
        }

        /**
         * The stored token is cleared and the request retried when the response's success code is one of tokenExpiredCode.
         */
        public ApiRequestBuilder tokenAuthEnable(boolean isTokenAuthEnable, String tokenKey, String generateTokenUrl, String defaultToken, int tokenRetryCount, List<Integer> tokenExpiredCode) {
            if (request.encryptionVO == null) {
                request.encryptionVO = new EncryptionVO();
            }
            request.encryptionVO.setTokenAuthEnable(isTokenAuthEnable);
            request.encryptionVO.setTokenURL(generateTokenUrl);
            // defaultToken becomes the current token. tokenRetryCount is the limit
            // handleApiResponse compares its own counter against.
            request.encryptionVO.setToken(defaultToken);
            request.encryptionVO.setTokenKey(tokenKey);
            request.encryptionVO.setTokenExpiredCode(tokenExpiredCode);
            request.encryptionVO.setTokenRetryCount(tokenRetryCount);
            return this;
        }

        /**
         * log is static, so this switch affects every request instance, not just this one.
         */
        public ApiRequestBuilder log(boolean enable) {
            HttpUrlApiRequest.log = enable;
            return this;
        }

        public HttpUrlApiRequest build() {
            return this.request;
        }
    }

    /**
     * Reads settings.success from the reply. For example, {"settings":{"success":401}} gives 401.
     * Empty text, unparsable JSON or a missing settings object gives 0, the last through the
     * caught exception, and optInt also gives 0 when success is absent.
     */
    private int getSuccessFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject settings = root.optJSONObject("settings");
            return settings.optInt("success");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }
}
