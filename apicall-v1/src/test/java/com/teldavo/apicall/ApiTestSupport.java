package com.teldavo.apicall;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.request.HttpUrlApiHelper.IWsCallBack;
import com.teldavo.apicall.request.HttpUrlApiRequest.ApiRequestBuilder;

import java.util.List;

/** Sends requests as an app does. */
public abstract class ApiTestSupport extends ServerTestSupport {

    protected ApiRequestBuilder request(String path) {
        // Every request carries code 7, which the tests expect back unchanged in the callback.
        return new ApiRequestBuilder(activity).url(server.getBaseUrl() + path).requestCode(7);
    }

    /** Sends the request and idles the main looper until its callback has come. */
    protected static <T> Capture<T> send(ApiRequestBuilder builder, Capture<T> capture) {
        builder.callback(capture).build().executeRequest();
        return await(capture);
    }

    protected static <T> Capture<T> await(Capture<T> capture) {
        awaitCallback(() -> capture.done);
        return capture;
    }

    /**
     * Public fields named after the keys in the stub's answers, so Gson fills them by name.
     */
    public static class Param {
        public String name;
        public String value;
    }

    /** Records what the library hands to the callback; as a generic class it asks for no model type. */
    public static class Capture<T> implements IWsCallBack<T> {
        /**
         * Volatile because the wait loop reads it while the callback writes it.
         */
        public volatile boolean done;
        public int requestCode;
        public List<T> data;
        public String responseString;
        public CITApiResponse apiResponse;
        public boolean networkAvailable;
        public int errorCode;
        public String errorMessage;

        /**
         * On success the error fields keep their defaults, so errorCode stays 0 and errorMessage
         * null.
         */
        @Override
        public void onApiSuccessCallback(int requestCode, List<T> data, String responseString, CITApiResponse apiResponse) {
            this.requestCode = requestCode;
            this.data = data;
            this.responseString = responseString;
            this.apiResponse = apiResponse;
            // Set last: the volatile write makes the fields above visible to whoever sees done.
            done = true;
        }

        /**
         * On error, data, responseString and apiResponse stay null.
         */
        @Override
        public void onApiErrorCallback(int requestCode, boolean isNetworkAvailable, int responseCode, String errorMessage) {
            this.requestCode = requestCode;
            this.networkAvailable = isNetworkAvailable;
            this.errorCode = responseCode;
            this.errorMessage = errorMessage;
            done = true;
        }
    }

    /** Asks for Param models through its generic interface. */
    public static class ParamCapture extends Capture<Param> implements IWsCallBack<Param> {
    }
}
