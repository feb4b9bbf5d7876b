/*
 * Drives each request feature through the builder against the stub server inherited from
 * ApiTestSupport, and checks what reaches the callback. request(path) fixes request code 7, and
 * send idles the main looper until the Capture has recorded a callback. Most stub answers echo the
 * sent parameters, so most checks read a parameter back as a parsed Param.
 */
package com.teldavo.apicall;

import static com.teldavo.apicall.utils.IApiConstants.ContentType.APPLICATION_JSON;
import static com.teldavo.apicall.utils.IApiConstants.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.request.HttpUrlApiHelper;
import com.teldavo.apicall.utils.IApiConstants.ProgressBarType;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** One test for each job of the first generation, sent as an app sends it. */
public class RequestJobsTest extends ApiTestSupport {

    @Test
    public void sendsGetPostAndRawBodies() {
        // /item echoes the parameters as one object, which is parsed into a single Param.
        Capture<Param> get = send(request("/item").params(params("name", "get", "value", "1")), new ParamCapture());
        assertEquals(7, get.requestCode);
        assertEquals("get", get.data.get(0).name);
        Capture<Param> post = send(request("/item").requestMethod(POST).params(params("name", "post")), new ParamCapture());
        assertEquals("post", post.data.get(0).name);
        // A raw String body comes back wrapped under body with the non-ASCII character intact, so
        // its encoding survives both directions.
        Capture<String> text = send(request("/item").requestMethod(POST).contentParam("plain text in Zürich"), new Capture<String>());
        assertEquals("{\"body\":\"plain text in Zürich\"}", text.responseString);
        // The JSON content type goes out with or without request headers.
        for (boolean headers : new boolean[]{true, false}) {
            Capture<Param> json = send(request("/item").requestMethod(POST).header(headers ? params("X-App", "test") : null)
                    .contentType(APPLICATION_JSON).contentParam(params("name", "json")), new ParamCapture());
            assertEquals("json", json.data.get(0).name);
        }
    }

    @Test
    public void sendsOverOkHttp() {
        Capture<Param> get = send(request("/item").callOkHttp(true).params(params("name", "get")), new ParamCapture());
        assertEquals("get", get.data.get(0).name);
        Capture<Param> post = send(request("/item").callOkHttp(true).requestMethod(POST).params(params("name", "form")), new ParamCapture());
        assertEquals("form", post.data.get(0).name);
        Capture<Param> json = send(request("/item").callOkHttp(true).requestMethod(POST).contentType(APPLICATION_JSON)
                .contentParam(params("name", "json")), new ParamCapture());
        assertEquals("json", json.data.get(0).name);
        // An HTTP error status over OkHttp reaches onApiErrorCallback with the status code, and
        // the reason phrase as the message.
        Capture<Param> status = send(request("/status/503").callOkHttp(true), new ParamCapture());
        assertEquals(503, status.errorCode);
        assertEquals("Service Unavailable", status.errorMessage);
    }

    @Test
    public void parsesCitAndBareAnswers() {
        // Three parameters are sent, so the envelope's message counts 3. Page 1 of 2 pages makes
        // hasNextPage true. The single data object still arrives as a one-item list.
        Capture<Param> object = send(request("/cit/item").returnCITResponse(true)
                .params(params("name", "n", "page", "1", "pages", "2")), new ParamCapture());
        assertEquals(1, object.data.size());
        assertEquals("n", object.data.get(0).name);
        assertTrue(object.apiResponse.isSuccess());
        assertEquals("Received 3 parameters", object.apiResponse.getMessage());
        assertTrue(object.apiResponse.hasNextPage());

        // /cit/list turns each parameter into one name/value item, so a and b give two models in
        // order. With no page parameters there is no next page.
        Capture<Param> array = send(request("/cit/list").returnCITResponse(true).params(params("a", "1", "b", "2")), new ParamCapture());
        assertEquals(2, array.data.size());
        assertEquals("b", array.data.get(1).name);
        assertEquals("2", array.data.get(1).value);
        assertFalse(array.apiResponse.hasNextPage());

        // A callback whose type names no model gets the raw text alone.
        Capture<Param> raw = send(request("/cit/list").returnCITResponse(true).params(params("a", "1")), new Capture<Param>());
        // new Capture<Param>() declares IWsCallBack<T> rather than IWsCallBack<Param>, so no
        // models are built. The whole envelope still arrives in responseString.
        assertNull(raw.data);
        assertTrue(raw.responseString.endsWith("\"data\":[{\"name\":\"a\",\"value\":\"1\"}]}"));

        // /list answers a bare array with no envelope. With returnCITResponse off, models are
        // parsed straight from it and apiResponse stays null.
        Capture<Param> bare = send(request("/list").params(params("a", "1", "b", "2")), new ParamCapture());
        assertEquals("a", bare.data.get(0).name);
        assertEquals(2, bare.data.size());
        assertNull(bare.apiResponse);
    }

    @Test
    public void uploadsFilesOverBothTransports() throws Exception {
        // The file holds the 5 bytes of hello. The stub answers an uploaded part as name:length,
        // so the expected value is the temp file's name followed by :5.
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        for (boolean okHttp : new boolean[]{false, true}) {
            Capture<Param> upload = send(request("/item").requestMethod(POST).callOkHttp(okHttp)
                    .params(params("name", "doc", "value", file)), new ParamCapture());
            assertEquals(file.getName() + ":5", upload.data.get(0).value);
        }
    }

    @Test
    public void encryptsParametersAndAnswers() throws Exception {
        // The server is replaced by one started with key secret, matching dataEncryptEnable.
        // Reassigning the field makes request() target the new address.
        server.stop();
        server = start("secret");
        Capture<Param> get = send(request("/item").dataEncryptEnable(true, "secret").params(params("name", "g")), new ParamCapture());
        assertEquals("g", get.data.get(0).name);
        // The echo shows that the library adds ws_preview_type=android to the parameters it sends.
        assertTrue(get.responseString.contains("\"ws_preview_type\":\"android\""));
        Capture<Param> post = send(request("/item").requestMethod(POST).dataEncryptEnable(true, "secret")
                .params(params("name", "p")), new ParamCapture());
        assertEquals("p", post.data.get(0).name);
    }

    @Test
    public void addsChecksum() {
        // The checksum is added for both method 0 and POST, and the answer must still parse.
        for (int method : new int[]{0, POST}) {
            Capture<Param> checked = send(request("/cit/item").returnCITResponse(true).requestMethod(method)
                    .checksumAuthEnable(true, null).params(params("name", "c", "value", "1")), new ParamCapture());
            assertEquals("c", checked.data.get(0).name);
        }
        for (boolean okHttp : new boolean[]{false, true}) {
            // A non-string value, the Integer 1, goes into the checksummed POST on both transports
            // and comes back as the string 1.
            Capture<Param> number = send(request("/cit/item").returnCITResponse(true).requestMethod(POST).callOkHttp(okHttp)
                    .checksumAuthEnable(true, null).params(params("name", "c", "value", 1)), new ParamCapture());
            assertEquals("1", number.data.get(0).value);
        }
    }

    @Test
    public void fetchesKeepsAndRenewsToken() {
        // Token auth with retry count 1: the library fetches a token from /token, keeps it under
        // pref_app_ws_token and sends it as ws_token, which the echo shows.
        Capture<Param> first = send(request("/item").tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null)
                .params(params("name", "t")), new ParamCapture());
        String token = SharedPrefrenceUtil.getPrefrence(activity, "pref_app_ws_token", null);
        assertTrue(first.responseString.contains("\"ws_token\":\"" + token + "\""));

        // A stale stored token makes the stub answer an expired-token code. The library then has
        // to fetch a new token, resend the POST and overwrite the stored value.
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stale");
        Capture<Param> renewed = send(request("/cit/item").returnCITResponse(true).requestMethod(POST)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null).params(params("name", "t")), new ParamCapture());
        assertEquals("t", renewed.data.get(0).name);
        assertNotEquals("stale", SharedPrefrenceUtil.getPrefrence(activity, "pref_app_ws_token", null));

        // A GET that is sent again sends its parameters once.
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stale");
        // The last logged Api URL belongs to the resent GET. A single name=t in it shows that the
        // query was not appended a second time.
        Capture<Param> again = send(request("/cit/item").returnCITResponse(true).log(true)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null).params(params("name", "t")), new ParamCapture());
        // The logging flag is a public static field of HttpUrlApiHelper, so it is switched off
        // here to keep later requests from logging.
        HttpUrlApiHelper.log = false;
        assertEquals("t", again.data.get(0).name);
        String url = ShadowLog.getLogsForTag("HttpApiRequest").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Api URL")).reduce((earlier, later) -> later).get();
        assertEquals(url.indexOf("name=t"), url.lastIndexOf("name=t"));
    }

    @Test
    public void showsProgressUntilTheAnswer() {
        // DEFAULT shows a ProgressDialog carrying the given message and title, taken while the
        // request is still running.
        ProgressDialog dialog = (ProgressDialog) shownWhileRunning(ProgressBarType.DEFAULT);
        assertEquals("Loading", shadowOf(dialog).getMessage());
        assertEquals("Title", shadowOf(dialog).getTitle());
        // PROGRESS_HUD shows a dialog whose view tree holds exactly one view with the message
        // text. NONE shows no dialog at all.
        Dialog hud = shownWhileRunning(ProgressBarType.PROGRESS_HUD);
        ArrayList<View> labels = new ArrayList<>();
        hud.getWindow().getDecorView().findViewsWithText(labels, "Loading", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        assertNull(shownWhileRunning(ProgressBarType.NONE));
    }

    /**
     * Hands the request start and a done check to shownUntilCallback. The dialog it returns is the
     * one seen before the callback came.
     */
    private Dialog shownWhileRunning(ProgressBarType type) {
        Capture<Param> capture = new Capture<>();
        return shownUntilCallback(() -> request("/item").progressBarType(type).progressMessage("Loading").progressTitle("Title")
                .callback(capture).build().executeRequest(), () -> capture.done);
    }

    @Test
    public void reportsErrors() {
        // A 404 from the stub reaches the error callback with that code and the message Status
        // 404.
        Capture<Param> status = send(request("/status/404"), new ParamCapture());
        assertEquals(404, status.errorCode);
        assertEquals("Status 404", status.errorMessage);
        // A bare array is no CIT envelope.
        Capture<Param> unparsed = send(request("/list").returnCITResponse(true), new ParamCapture());
        // -500 marks an answer that cannot be parsed as asked, here a bare array where an envelope
        // is expected.
        assertEquals(-500, unparsed.errorCode);
        assertEquals("Data unable to parse.", unparsed.errorMessage);
        Capture<Param> mismatch = new ParamCapture();
        // The parser is called directly here: a name field holding an object cannot fill Param's
        // String field, which also yields -500.
        CITApiResponse.handleDefaultResponse(activity, "{\"name\":{}}", Param.class, 3, mismatch);
        assertEquals(-500, mismatch.errorCode);

        // With no active network, executeRequest reports -1000 with networkAvailable false before
        // it returns, so no wait is needed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Capture<Param> offline = new ParamCapture();
        request("/item").callback(offline).build().executeRequest();
        assertEquals(-1000, offline.errorCode);
        assertEquals("Network connection not available.", offline.errorMessage);
        assertFalse(offline.networkAvailable);
    }

    @Test
    public void logsOnlyWhenEnabled() {
        // With logging off nothing is written under the HttpApiRequest tag. With it on, the first
        // entry is the URL without a query, since no parameters were given.
        send(request("/item").log(false), new Capture<String>());
        assertTrue(ShadowLog.getLogsForTag("HttpApiRequest").isEmpty());
        send(request("/item").log(true), new Capture<String>());
        HttpUrlApiHelper.log = false;
        assertEquals("Api URL : " + server.getBaseUrl() + "/item", ShadowLog.getLogsForTag("HttpApiRequest").get(0).msg);
    }

    @Test
    public void tellsNetworkStateAndType() {
        assertTrue(NetworkUtils.isNetworkConnected(activity));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(activity));

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Each network type maps to a generation label, and 0, the unknown type, gives Unknown.
        int[] types = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_GPRS, 0};
        String[] names = {"4g", "3g", "2g", "Unknown"};
        for (int i = 0; i < types.length; i++) {
            telephony.setNetworkType(types[i]);
            assertEquals(names[i], NetworkUtils.getNetworkType(activity));
        }
    }
}
