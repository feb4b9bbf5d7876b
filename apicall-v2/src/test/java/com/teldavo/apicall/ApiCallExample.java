/*
 * Sends one POST to /cit/list on a local ApiServerStub through executeAsyncRequest, asking for the
 * CIT envelope and a HUD. It then prints the models and the settings' message with its next-page
 * flag. Both callbacks receive a single WSResponse and set a volatile flag. The test thread idles
 * the main looper until that flag is set, then stops the server.
 */
package com.teldavo.apicall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.teldavo.apicall.model.BaseSettingsResponse;
import com.teldavo.apicall.request.HttpUrlApiHelper.IWsCallBack;
import com.teldavo.apicall.request.HttpUrlApiRequest;
import com.teldavo.apicall.stub.ApiServerStub;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.WSResponse;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: sends one request to the server stand-in with the second generation and
 * prints what came back. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallExample {

    static class Item {
        String name;
        String value;
    }

    /**
     * Volatile, so the waiting loop sees the write made by whichever thread runs the callback.
     */
    private volatile boolean answered;

    @Test
    public void run() throws Exception {
        ApiServerStub server = new ApiServerStub(0, null);
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Page 2 of 2 pages is the last page, so the next-page flag is expected to print false.
        params.put("city", "Oslo");
        params.put("page", "2");
        params.put("pages", "2");
        new HttpUrlApiRequest.ApiRequestBuilder(activity)
                .url(server.getBaseUrl() + "/cit/list")
                .requestMethod(IApiConstants.POST)
                .params(params)
                .returnCITResponse(true)
                .progressBarType(IApiConstants.ProgressBarType.PROGRESS_HUD)
                .callback(new IWsCallBack<Item>() {
                    @Override
                    public void onApiSuccessCallback(WSResponse<Item> response) {
                        for (Item item : response.getModelList()) {
                            System.out.println("model: " + item.name + " = " + item.value);
                        }
                        BaseSettingsResponse settings = response.getBaseSettingsResponse();
                        // getNextPage holds a string, and only "1" counts as a further page.
                        System.out.println("message: " + settings.getMessage() + ", hasNextPage: " + "1".equals(settings.getNextPage()));
                        answered = true;
                    }

                    @Override
                    public void onApiErrorCallback(WSResponse<Item> response) {
                        System.out.println("error " + response.getResponseCode() + ": " + response.getErrorMessage());
                        answered = true;
                    }
                })
                .build()
                .executeAsyncRequest();

        // The callback runs only when the main looper is idled, so this loop pumps the looper and
        // sleeps briefly while the request runs in the background. It ends only once a callback
        // has come.
        while (!answered) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
    }
}
