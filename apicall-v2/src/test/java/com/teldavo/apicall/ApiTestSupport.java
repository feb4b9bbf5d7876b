package com.teldavo.apicall;

import com.teldavo.apicall.request.HttpUrlApiHelper.IWsCallBack;
import com.teldavo.apicall.request.HttpUrlApiRequest.ApiRequestBuilder;
import com.teldavo.apicall.utils.WSResponse;

/** Sends requests as an app does. */
public abstract class ApiTestSupport extends ServerTestSupport {

    protected ApiRequestBuilder request(String path) {
        // Every request gets code 7, which the tests expect back in the response.
        return new ApiRequestBuilder(activity).url(server.getBaseUrl() + path).requestCode(7);
    }

    /** Sends the request and idles the main looper until its callback has come. */
    protected static <T> Capture<T> send(ApiRequestBuilder builder, Capture<T> capture) {
        builder.callback(capture).build().executeAsyncRequest();
        return await(capture);
    }

    protected static <T> Capture<T> await(Capture<T> capture) {
        // Returns once either callback has stored a response, so an error ends the wait too.
        awaitCallback(() -> capture.response != null);
        return capture;
    }

    public static class Param {
        public String name;
        public String value;
    }

    /** Records what the library hands to the callback; as a generic class it names no model type. */
    public static class Capture<T> implements IWsCallBack<T> {
        public volatile WSResponse<T> response;
        /**
         * Only the success callback sets this, so it stays false after an error.
         */
        public boolean success;

        @Override
        public void onApiSuccessCallback(WSResponse<T> response) {
            success = true;
            this.response = response;
        }

        @Override
        public void onApiErrorCallback(WSResponse<T> response) {
            this.response = response;
        }

        public T model(int index) {
            // Throws if no models were parsed, because getModelList is then null.
            return response.getModelList().get(index);
        }
    }

    /** Asks for Param models through its generic interface. */
    public static class ParamCapture extends Capture<Param> implements IWsCallBack<Param> {
    }
}
