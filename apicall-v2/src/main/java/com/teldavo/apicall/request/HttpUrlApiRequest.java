/*
 * Sends one GET or POST request through either HttpURLConnection or OkHttp, then decrypts,
 * token-checks and parses the reply into a WSResponse. ApiRequestBuilder fills the request's
 * inherited fields. executeSyncRequest returns the result to its caller, while executeAsyncRequest
 * runs HandelApiRequest on the thread pool and hands the result to the listener. Both paths run
 * requestAPI or requestOkHttpAPI, then formatResponse, validateResponse and handleApiResponse in
 * that order. When validateResponse finds an expired token, it clears the token and the whole
 * request is sent again, bounded by tokenRetryCount against the limit held in encryptionVO.
 */
package com.teldavo.apicall.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.model.FileDetail;
import com.teldavo.apicall.utils.AESEncrypter;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.teldavo.apicall.utils.WSResponse;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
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
 * Api request class handle all api request
 */
public class HttpUrlApiRequest extends HttpUrlApiHelper {


	/**
	 * Records which entry point ran last, so that a token retry from onPostExecute re-enters the
	 * same mode.
	 */
	private boolean isAsyncRequest;
	/**
	 * Timeouts are in milliseconds, so 60000 is one minute. writeTimeOut is read only when
	 * building the OkHttp client.
	 */
	int connectionTimeOut = 60000;
	int readTimeOut = 60000;
	int writeTimeOut = 60000;

	/**
	 * Private, so instances come only from ApiRequestBuilder, which sets the remaining fields.
	 */
	private HttpUrlApiRequest(Context context) {
		this.context = context;
	}

	/**
	 * execute async Request for api call
	 */
	public void executeAsyncRequest() {
		// With a null context nothing happens and no callback fires. When offline, the listener
		// gets an error response with NETWORK_NOT_AVAILABLE_ERROR_CODE and no progress is shown.
		isAsyncRequest = true;
		if (context != null) {
			if (NetworkUtils.isNetworkConnected(context)) {
				showProgress();
				// THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queueing
				// on AsyncTask's serial default executor.
				new HandelApiRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (listener != null) {
				WSResponse wsResponse = new WSResponse();
				wsResponse.setRequestCode(requestCode);
				wsResponse.setResponseCode(IApiConstants.NETWORK_NOT_AVAILABLE_ERROR_CODE);
				wsResponse.setResponse(null);
				wsResponse.setErrorMessage("Network connection not available.");
				wsResponse.setNetworkAvailable(false);
				listener.onApiErrorCallback(wsResponse);
			}
		}
	}

	/**
	 * execute sync request for api call
	 *
	 * @return
	 */
	public WSResponse executeSyncRequest() {
		// Runs the transport on the caller's thread and shows no progress. With a null context it
		// returns an empty WSResponse.
		isAsyncRequest = false;
		WSResponse wsResponse = new WSResponse();
		if (context != null) {
			if (NetworkUtils.isNetworkConnected(context)) {
				CITResponse citResponse;
				if (isOkHttp) {
					citResponse = requestOkHttpAPI();
				} else {
					citResponse = requestAPI();
				}
				// The transport result is copied first; parsed values below replace it only where
				// the parser supplied them.
				wsResponse.setRequestCode(requestCode);
				wsResponse.setResponseCode(citResponse.responseCode);
				wsResponse.setResponse(citResponse.data);
				wsResponse.setErrorMessage(citResponse.errorMessage);
				wsResponse.setNetworkAvailable(citResponse.isNetworkAvailable);

				// When data is null the transport's error code and message are returned unparsed.
				if (citResponse.data != null) {
					String response = formatResponse(citResponse.data);
					// An expired token is cleared by validateResponse, and the request sent again.
					if (!validateResponse(response))
						return executeSyncRequest();
					WSResponse parsedResponse = handleApiResponse(response);
					wsResponse.setModelList(parsedResponse.getModelList());
					wsResponse.setBaseSettingsResponse(parsedResponse.getBaseSettingsResponse());
					// Only a non-null parsed response and a nonzero parsed code override, so a
					// parse yielding neither keeps the transport values, for example code 200.
					if(parsedResponse.getResponse()!=null){
						wsResponse.setResponse(parsedResponse.getResponse());
					}
					if (parsedResponse.getErrorMessage() != null)
						wsResponse.setErrorMessage(parsedResponse.getErrorMessage());

					if (parsedResponse.getResponseCode() != 0)
						wsResponse.setResponseCode(parsedResponse.getResponseCode());
				}
			} else {
				// Same offline result as the async path, but returned instead of sent to a
				// listener.
				wsResponse.setRequestCode(requestCode);
				wsResponse.setResponseCode(IApiConstants.NETWORK_NOT_AVAILABLE_ERROR_CODE);
				wsResponse.setResponse(null);
				wsResponse.setErrorMessage("Network connection not available.");
				wsResponse.setNetworkAvailable(false);
			}
		}
		return wsResponse;
	}

	/**
	 * Async task to place api request
	 */
	private class HandelApiRequest extends AsyncTask<Void, Void, WSResponse> {

		/**
		 * Stays true unless the token check fails in doInBackground; onPostExecute reads it
		 * afterwards on the main thread to choose between delivering and resending.
		 */
		boolean validate = true;
		@Override
		protected WSResponse doInBackground(Void... params) {
			CITResponse citResponse;

			if (isOkHttp) {
				citResponse = requestOkHttpAPI();
			} else {
				citResponse = requestAPI();
			}

			// On a transport failure with a listener, the error is wrapped for delivery. Without a
			// listener, null makes onPostExecute do nothing.
			if (citResponse.data == null) {
				if (listener != null) {
					WSResponse wsResponse = new WSResponse();
					wsResponse.setRequestCode(requestCode);
					wsResponse.setResponseCode(citResponse.responseCode);
					wsResponse.setResponse(null);
					wsResponse.setErrorMessage(citResponse.errorMessage);
					wsResponse.setNetworkAvailable(citResponse.isNetworkAvailable);
					return wsResponse;
				} else {
					return null;
				}

			} else {
				String response = formatResponse(citResponse.data);
				// False means the token was cleared; returning null sends onPostExecute into its
				// resend branch.
				validate = validateResponse(response);
				if (validate) {
					return handleApiResponse(response);
				}
                return null;
			}
		}

		@Override
		protected void onPostExecute(WSResponse result) {
			// Progress is dismissed first even on a resend; executeAsyncRequest shows it again.
			dismissProgress();
			if (validate && listener != null && result != null) {
				// Only a final response code of exactly 200 counts as success; any other code,
				// including one set by the parser, goes to the error callback.
				if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
					listener.onApiSuccessCallback(result);
				} else {
					listener.onApiErrorCallback(result);
				}
			} else {
				// An expired token sends the request again in the mode that started it.
				// tokenRetryCount has already been raised, so the resends stop at the configured
				// limit.
				if (!validate) {
					if (isAsyncRequest) {
						executeAsyncRequest();
					} else {
						executeSyncRequest();
					}
				}
			}
		}
	}


	/**
	 * Hit api request using HttpUrlConnection
	 *
	 * @return
	 */
	protected CITResponse requestAPI() {
		// The code starts at 500, so any failure before a status is read reports a server error
		// unless a catch block replaces it.
		CITResponse citResponse = new CITResponse();
		try {
			citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
			citResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(context);
			// wsUrl stays null for a requestMethod other than GET or POST, which leads to the
			// connection error below.
			URL wsUrl = null;
			if (requestMethod == IApiConstants.GET) {
				// For GET the parameters go into the query string; the url field keeps the given
				// URL, so a retried request builds on it.
				String builtUrl = NetworkUtils.buildURL(context, url, mapInputParams, allowEmptyParams, encryptionVO);
				// Only spaces are escaped as %20; other characters pass through unchanged.
				wsUrl = new URL(builtUrl.replaceAll(" ", "%20"));
			} else if (requestMethod == IApiConstants.POST) {
				// For POST the parameters are not in the URL; they go into the body below.
				wsUrl = new URL(url.replaceAll(" ", "%20"));
			}

			HttpURLConnection connection = (HttpURLConnection) ((wsUrl != null) ? wsUrl.openConnection() : null);
			if (connection == null) {
				citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				citResponse.errorMessage = "Error while establishing connection";
				citResponse.data = null;
				return citResponse;
			}
			connection.setConnectTimeout(connectionTimeOut);
			connection.setReadTimeout(readTimeOut);
			// GET sends no body, and headers from mapHeader are attached only on the POST branch.
			if (requestMethod == IApiConstants.GET) {
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setDoOutput(false);
			} else {
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Connection", "Keep-Alive");
				// Header values that are not Strings are skipped without notice.
				if (attachedHeader) {
					if (mapHeader != null) {
						for (Map.Entry<String, Object> entry : mapHeader.entrySet()) {
							if (entry.getValue() instanceof String) {
								connection.addRequestProperty(entry.getKey(), entry.getValue().toString());
							}
						}
					}
					// When headers are attached the content type is added here, and it is set
					// again below when content is present.
					if (contentType != null) {
						connection.addRequestProperty("Content-type", contentType.getContentType());
					}
				}
				// A content object takes precedence: when both content and mapInputParams are set,
				// the parameters are not sent in a POST.
				if (content != null) {
					if (contentType != null)
						connection.setRequestProperty("Content-type", contentType.getContentType());
					String data;
					// JSON content is converted through CommonUtils.convertToJSON; any other
					// content type uses the object's toString.
					if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
						data = CommonUtils.convertToJSON(content).toString();
					} else {
						data = content.toString();
					}
					// The text is sent as UTF-8, and the length counts its bytes.
					byte[] bytes = data.getBytes("UTF-8");
					// For the single character é this header carries 2, not 1.
					connection.addRequestProperty("Content-length", bytes.length + "");
					OutputStream os = connection.getOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					dos.write(bytes);
					dos.flush();
					dos.close();
					os.close();
				} else if (mapInputParams != null && mapInputParams.size() > 0) {
					// NetworkUtils builds the body entity from the parameters and encryptionVO,
					// and its own content-type header is copied onto the connection.
					HttpEntity reqEntity = NetworkUtils.getHttpEntity(context, allowEmptyParams, mapInputParams, encryptionVO);
					connection.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
					connection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());
					reqEntity.writeTo(connection.getOutputStream());
				}
			}
			// getResponseCode blocks until the server answers or the read timeout elapses.
			connection.connect();
			citResponse.responseCode =connection.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an error; the error
			// stream's text is stored as errorMessage.
			if (citResponse.responseCode != HttpURLConnection.HTTP_OK) {
				citResponse.errorMessage = CommonUtils.convertStreamToString(connection.getErrorStream());
				citResponse.data = null;
			} else {
				String requestResponse = CommonUtils.convertStreamToString(connection.getInputStream());
				// The connection is disconnected only on this success path.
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
			// The code is 200 here only when the failure came after a successful status read. In
			// that case the data is dropped and 500 is reported.
			if(citResponse.responseCode==HttpURLConnection.HTTP_OK){
				citResponse.data = null;
				citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				citResponse.errorMessage = e.getMessage();
			}
			// Classes are compared exactly, so a subclass of these exceptions does not match.
			// IllegalStateException maps to 502 and TimeoutException to 504.
			if (e.getClass() == FileNotFoundException.class|| e.getClass() == UnknownHostException.class
					|| e.getClass() == IllegalStateException.class) {
				citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
				citResponse.errorMessage = "Response bad gate way.";
				citResponse.data = null;
			} else if (e.getClass() == TimeoutException.class){
				citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
				citResponse.errorMessage = e.getMessage();
			}
		}
		return citResponse;
	}

	/**
	 * Handle response to parsing
	 *
	 * @param response
	 * @param <T>
	 * @return
	 */
	protected <T> WSResponse handleApiResponse(String response) {
		// returnCITResponse selects the parser. modelClass comes from modelClass() or from the
		// callback's generic argument set in the builder.
		HTTPLOG.printLog("Api URL : " + url);
		HTTPLOG.printLog("Api Response : " + response);
		if (returnCITResponse) {
			return CITApiResponse.handleCITResponse(context, response, modelClass, requestCode);
		} else {
			return CITApiResponse.handleDefaultResponse(context, response, modelClass, requestCode);
		}
	}

	/**
	 * Decrypts only when a non-empty response arrives and data encryption is enabled. If
	 * decryption throws, the original, still-encrypted string is returned and parsed as is.
	 */
	private String formatResponse(String response) {
		if (encryptionVO != null && !TextUtils.isEmpty(response) && encryptionVO.isDataEncryptEnable()) {
			try {
				AESEncrypter aesEncrypter = new AESEncrypter(encryptionVO.getEncryptionKey());
				HTTPLOG.i("HttpUrlApi", "Encrypted response >>" + response);
				response = aesEncrypter.decrypt(response);
				HTTPLOG.i("HttpUrlApi", "Decrypted response >>" + response);
			} catch (Exception e) {
				HTTPLOG.e("HttpUrlApi", "Error in decrypt text>>" + response);
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Returns false only when token auth is on, settings.success is one of the expired codes, and
	 * retries remain. For example, with a limit of 2, two expired replies each clear the token and
	 * trigger a resend, and a third is accepted and parsed as a normal reply. Clearing both
	 * encryptionVO's token and the stored preference means neither copy is reused on the resend.
	 */
	private boolean validateResponse(String response) {
		if (encryptionVO != null && !TextUtils.isEmpty(response) && encryptionVO.isTokenAuthEnable()) {
			int result = getSuccessFromJson(response);
			if (encryptionVO.getTokenExpiredCode().contains(result) && tokenRetryCount < encryptionVO.getTokenRetryCount()) {
				tokenRetryCount = tokenRetryCount + 1;
				encryptionVO.setToken(null);
				SharedPrefrenceUtil.setPrefrence(context, "pref_app_ws_token", null);
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Unlike requestAPI, the default code is 502. A new client with the three configured timeouts
	 * is built on every call.
	 */
	protected CITResponse requestOkHttpAPI() {
		CITResponse citResponse = new CITResponse();
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS).writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
		try {
			citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
			citResponse.isNetworkAvailable = NetworkUtils.isNetworkConnected(context);
			URL wsUrl;
			// Any method other than GET is treated as a POST here, whereas requestAPI rejects it.
			if (requestMethod == IApiConstants.GET) {
				String builtUrl = NetworkUtils.buildURL(context, url, mapInputParams, allowEmptyParams, encryptionVO);
				wsUrl = new URL(builtUrl.replaceAll(" ", "%20"));
			} else {
				wsUrl = new URL(url.replaceAll(" ", "%20"));
			}

			Request.Builder builder = new Request.Builder();
			// OkHttp's builder throws for a URL it cannot use, such as an unsupported scheme; that
			// is reported as a 502 connection error.
			try {
				builder.url(wsUrl);
			} catch (Exception e) {
				citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
				citResponse.errorMessage = "Error while establishing connection";
				citResponse.data = null;
				return citResponse;
			}
			// With no post() call the builder defaults to GET, so GET requests carry no headers or
			// body.
			if (requestMethod != IApiConstants.GET) {
				if (attachedHeader) {
					if (mapHeader != null) {
						for (Map.Entry<String, Object> entry : mapHeader.entrySet()) {
							if (entry.getValue() instanceof String) {
								builder.addHeader(entry.getKey(), entry.getValue().toString());
							}
						}
					}
				}
				// As in requestAPI, content takes precedence over mapInputParams.
				if (content != null) {
					String data;
					if (contentType == IApiConstants.ContentType.APPLICATION_JSON) {
						data = CommonUtils.convertToJSON(content).toString();
					} else {
						data = content.toString();
					}
					builder.addHeader("Content-length", data.length() + "");
					// The body's media type comes from contentType.
					builder.post(RequestBody.create(MediaType.parse(contentType.getContentType()), data));
				} else if (mapInputParams != null && mapInputParams.size() > 0) {
					// Parameters are always sent as multipart/form-data here, regardless of the
					// configured contentType.
					MultipartBody.Builder mutlipartBuilder = NetworkUtils.getMultipartBodyBuilder(context, mapInputParams, encryptionVO);
					mutlipartBuilder.setType(MediaType.parse(IApiConstants.ContentType.MULTIPART_FORM_DATA.getContentType()));
					builder.post(mutlipartBuilder.build());
				}
			}

			Request request = builder.build();
			// execute() runs the call synchronously on the current thread.
			Response okResponse = client.newCall(request).execute();
			citResponse.responseCode = okResponse.code();
			if (citResponse.responseCode != HttpURLConnection.HTTP_OK) {
				citResponse.errorMessage = okResponse.message();
				citResponse.data = null;
				// The response is closed explicitly on error; on success, body().string() reads
				// the body and closes it.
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
			if(citResponse.responseCode==HttpURLConnection.HTTP_OK){
				citResponse.data = null;
				citResponse.responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				citResponse.errorMessage = e.getMessage();
			}
			if (e.getClass() == FileNotFoundException.class|| e.getClass() == UnknownHostException.class
					|| e.getClass() == IllegalStateException.class) {
				citResponse.responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
				citResponse.errorMessage = "Response bad gate way.";
				citResponse.data = null;
			} else if (e.getClass() == TimeoutException.class){
				citResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
				citResponse.errorMessage = e.getMessage();
			}
		}
		return citResponse;
	}


	/**
	 * Each builder owns one request. The defaults are no headers, the DEFAULT progress type and
	 * form-urlencoded content.
	 */
	public static class ApiRequestBuilder {
		HttpUrlApiRequest request;

		public ApiRequestBuilder(Context context) {
			request = new HttpUrlApiRequest(context);
			request.attachedHeader = false;
			request.progressBarType = IApiConstants.ProgressBarType.DEFAULT;
			request.contentType = IApiConstants.ContentType.APPLICATION_FORM_URLENCODED;
		}

		/**
		 * set api request url
		 * @param url
		 * @return
		 */
		public ApiRequestBuilder url(String url) {
			request.url = url;
			return this;
		}

		/**
		 * set content type for post request
		 * @param contentType
		 * @return
		 */
		public ApiRequestBuilder contentType(IApiConstants.ContentType contentType) {
			request.contentType = contentType;
			return this;
		}

		/**
		 * set request method whether request hits with GET or POST methods
		 * @param requestMethod
		 * @return
		 */
		public ApiRequestBuilder requestMethod(int requestMethod) {
			request.requestMethod = requestMethod;
			return this;
		}

		/**
		 * set request code to get back callback with request code
		 * @param requestCode
		 * @return
		 */
		public ApiRequestBuilder requestCode(int requestCode) {
			request.requestCode = requestCode;
			return this;
		}

		/**
		 * set header param as map whon calling post method
		 * @param mapHeader
		 * @return
		 */
		public ApiRequestBuilder header(LinkedHashMap<String, Object> mapHeader) {
			request.mapHeader = mapHeader;
			// Headers are attached only for a non-empty map, so passing null or an empty map turns
			// them off.
			request.attachedHeader = mapHeader != null && mapHeader.size() > 0;
			return this;
		}

		/**
		 * set parameter used for get or post method
		 * @param mapParams
		 * @return
		 */
		public ApiRequestBuilder params(LinkedHashMap<String, Object> mapParams) {
			// The first map is kept by reference rather than copied. Later params or fileParams
			// calls putAll into it, which also changes the caller's map.
			if (request.mapInputParams == null) {
				request.mapInputParams = mapParams;
			} else {
				request.mapInputParams.putAll(mapParams);
			}
			return this;
		}

		/**
		 * FileDetail values share mapInputParams with plain parameters. A fresh map is created
		 * when none exists, so the caller's map is not adopted here.
		 */
		public ApiRequestBuilder fileParams(LinkedHashMap<String, FileDetail> mapParams) {
			if (request.mapInputParams == null) {
				request.mapInputParams = new LinkedHashMap<>();
			}
			request.mapInputParams.putAll(mapParams);
			return this;
		}


		/**
		 * If want to set whole request as string
		 * @param objectParam
		 * @return
		 */
		public ApiRequestBuilder contentParam(Object objectParam) {
			// Content set here takes precedence over params for POST bodies in both transports.
			request.content = objectParam;
			return this;
		}

		/**
		 * set progressbar message
		 * @param message
		 * @return
		 */
		public ApiRequestBuilder progressMessage(String message) {
			request.progressMessage = message;
			return this;
		}

		/**
		 * set progressbar title
		 * @param title
		 * @return
		 */
		public ApiRequestBuilder progressTitle(String title) {
			request.progressTitle = title;
			return this;
		}

		/**
		 * set progressbar type
		 * @param progressBarType
		 * @return
		 */
		public ApiRequestBuilder progressBarType(IApiConstants.ProgressBarType progressBarType) {
			// Null falls back to DEFAULT, so progressBarType is never null after this call.
			request.progressBarType = progressBarType == null ? IApiConstants.ProgressBarType.DEFAULT : progressBarType;
			return this;
		}

		/**
		 * set response parse model class
		 * @param clazz
		 * @return
		 */
		public ApiRequestBuilder modelClass(Class<?> clazz) {
			request.modelClass = clazz;
			return this;
		}

		/**
		 * set default call back with parse class via generic
		 * @param callBack
		 * @return
		 */
		public ApiRequestBuilder callback(IWsCallBack<?> callBack) {
			// Reads the type argument of IWsCallBack declared directly on the listener's class.
			// For example, new IWsCallBack<User>(){} sets modelClass to User. An argument that is
			// not a plain Class, such as List<User>, fails the cast; the exception is caught and
			// modelClass keeps its earlier value. A later modelClass() call overrides this.
			if (callBack != null) {
				request.listener = callBack;
				try {
					Type[] types = request.listener.getClass().getGenericInterfaces();
					if (types != null && types.length > 0) {
						for (int i = 0; i < types.length; i++) {
							Type type = types[i];
							if (type instanceof ParameterizedType) {
								ParameterizedType parameterizedType = (ParameterizedType) type;
								if (parameterizedType != null && parameterizedType.getRawType() == IWsCallBack.class) {
									if (parameterizedType.getActualTypeArguments() != null && parameterizedType.getActualTypeArguments().length > 0) {
										request.modelClass = (Class) parameterizedType.getActualTypeArguments()[0];
										return this;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public ApiRequestBuilder allowEmptyParams(boolean allowEmptyParams) {
			request.allowEmptyParams = allowEmptyParams;
			return this;
		}

		public ApiRequestBuilder callOkHttp(boolean okHttp) {
			request.isOkHttp = okHttp;
			return this;
		}

		public ApiRequestBuilder returnCITResponse(boolean returnCITResponse) {
			request.returnCITResponse = returnCITResponse;
			return this;
		}

		/**
		 * dataEncryptEnable, checksumAuthEnable and tokenAuthEnable share one lazily created
		 * EncryptionVO, so their call order does not matter.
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

		public ApiRequestBuilder tokenAuthEnable(boolean isTokenAuthEnable, String tokenKey, String generateTokenUrl, String defaultToken,
												 int tokenRetryCount, List<Integer> tokenExpiredCode) {
			if (request.encryptionVO == null) {
				request.encryptionVO = new EncryptionVO();
			}
			request.encryptionVO.setTokenAuthEnable(isTokenAuthEnable);
			request.encryptionVO.setTokenURL(generateTokenUrl);
			// The default token is used until validateResponse clears it after an expired reply.
			request.encryptionVO.setToken(defaultToken);
			request.encryptionVO.setTokenKey(tokenKey);
			request.encryptionVO.setTokenExpiredCode(tokenExpiredCode);
			request.encryptionVO.setTokenRetryCount(tokenRetryCount);
			return this;
		}

		/**
		 * All three values are in milliseconds; writeTimeOut applies only to OkHttp.
		 */
		public ApiRequestBuilder setTimeOutMilliSeconds(int connectionTimeOut, int readTimeOut, int writeTimeOut) {
			request.connectionTimeOut = connectionTimeOut;
			request.readTimeOut = readTimeOut;
			request.writeTimeOut = writeTimeOut;
			return this;
		}

		/**
		 * enable or disable logging
		 *
		 * @param enable
		 * @return
		 */
		public ApiRequestBuilder log(boolean enable) {
			// log is static, so this switches logging for every request, not just this one.
			HttpUrlApiHelper.log = enable;
			return this;
		}

		/**
		 * Build request and return
		 * @return
		 */
		public HttpUrlApiRequest build() {
			// Returns the builder's own instance, so any later builder call still changes the
			// returned request.
			return request;
		}
	}


	/**
	 * Reads root.settings.success. For example, {"settings":{"success":401}} gives 401. Empty
	 * text, unparsable JSON or a missing settings object all give 0; a missing settings object
	 * fails on the null and lands in the catch. A missing success field gives optInt's default of
	 * 0.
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
