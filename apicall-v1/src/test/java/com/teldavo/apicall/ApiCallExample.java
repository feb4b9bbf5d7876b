/*
 * Sends one request to /cit/list on a local ApiServerStub, asking for the CIT envelope and a HUD
 * progress indicator, then prints the parsed items and the envelope's message and paging flag. The
 * callback sets a volatile flag. The test thread keeps idling the main looper until that flag is
 * set, then stops the server.
 */
package com.teldavo.apicall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.request.HttpUrlApiHelper.IWsCallBack;
import com.teldavo.apicall.request.HttpUrlApiRequest;
import com.teldavo.apicall.stub.ApiServerStub;
import com.teldavo.apicall.utils.IApiConstants;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: sends one request to the server stand-in with the first generation and
 * prints what came back. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallExample {

    /**
     * This is the model named by the callback's type argument. Each item of the envelope's data
     * array fills one Item's name and value.
     */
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
        // Page 1 of 3 pages, so the envelope is expected to report a further page.
        params.put("city", "Lyon");
        params.put("page", "1");
        params.put("pages", "3");
        new HttpUrlApiRequest.ApiRequestBuilder(activity)
                .url(server.getBaseUrl() + "/cit/list")
                .params(params)
                .returnCITResponse(true)
                .progressBarType(IApiConstants.ProgressBarType.PROGRESS_HUD)
                .callback(new IWsCallBack<Item>() {
                    @Override
                    public void onApiSuccessCallback(int requestCode, List<Item> data, String responseString, CITApiResponse apiResponse) {
                        for (Item item : data) {
                            System.out.println("model: " + item.name + " = " + item.value);
                        }
                        System.out.println("message: " + apiResponse.getMessage() + ", hasNextPage: " + apiResponse.hasNextPage());
                        answered = true;
                    }

                    @Override
                    public void onApiErrorCallback(int requestCode, boolean isNetworkAvailable, int responseCode, String errorMessage) {
                        System.out.println("error " + responseCode + ": " + errorMessage);
                        answered = true;
                    }
                })
                .build()
                .executeRequest();

        // The callback is delivered through the main looper, which under Robolectric runs only
        // when idled. Without this loop no callback would arrive before the method ends. The short
        // sleep gives the request time to run in the background.
        while (!answered) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
    }
}
