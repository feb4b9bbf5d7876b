/*
 * Exercises each request feature through the builder against the stub server from ApiTestSupport:
 * plain, form and raw bodies, OkHttp, synchronous calls with time-outs, CIT and bare parsing,
 * uploads, encryption, checksums, tokens, progress dialogs, error codes and logging. Asynchronous
 * requests go through send, which waits until the Capture holds a WSResponse. executeSyncRequest
 * returns its WSResponse directly, and the synchronous calls here name the model type with
 * modelClass. Most answers echo the sent parameters, read back as Param models.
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
import android.view.View;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.model.FileDetail;
import com.teldavo.apicall.request.HttpUrlApiRequest.ApiRequestBuilder;
import com.teldavo.apicall.utils.IApiConstants.ProgressBarType;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;
import com.teldavo.apicall.utils.WSResponse;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** One test for each job of the second generation, sent as an app sends it. */
public class RequestJobsTest extends ApiTestSupport {

    @Test
    public void sendsGetPostAndRawBodies() {
        // Request code 7 from request(path) comes back in the WSResponse. /item echoes the
        // parameters as one object.
        Capture<Param> get = send(request("/item").params(params("name", "get", "value", "1")), new ParamCapture());
        assertEquals(7, get.response.getRequestCode());
        assertEquals("get", get.model(0).name);
        Capture<Param> post = send(request("/item").requestMethod(POST).params(params("name", "post")), new ParamCapture());
        assertEquals("post", post.model(0).name);
        // A raw String body comes back wrapped under body, with the non-ASCII character intact.
        Capture<String> text = send(request("/item").requestMethod(POST).contentParam("plain text in Zürich"), new Capture<String>());
        assertEquals("{\"body\":\"plain text in Zürich\"}", text.response.getResponse());
        // The JSON content type goes out with or without request headers.
        for (boolean headers : new boolean[]{true, false}) {
            Capture<Param> json = send(request("/item").requestMethod(POST).header(headers ? params("X-App", "test") : null)
                    .contentType(APPLICATION_JSON).contentParam(params("name", "json")), new ParamCapture());
            assertEquals("json", json.model(0).name);
        }
    }

    @Test
    public void sendsOverOkHttp() {
        Capture<Param> get = send(request("/item").callOkHttp(true).params(params("name", "get")), new ParamCapture());
        assertEquals("get", get.model(0).name);
        Capture<Param> post = send(request("/item").callOkHttp(true).requestMethod(POST).params(params("name", "form")), new ParamCapture());
        assertEquals("form", post.model(0).name);
        Capture<Param> json = send(request("/item").callOkHttp(true).requestMethod(POST).contentType(APPLICATION_JSON)
                .contentParam(params("name", "json")), new ParamCapture());
        assertEquals("json", json.model(0).name);
        // An HTTP error status over OkHttp gives the status code, with its reason phrase as the
        // error message.
        Capture<Param> status = send(request("/status/503").callOkHttp(true), new ParamCapture());
        assertEquals(503, status.response.getResponseCode());
        assertEquals("Service Unavailable", status.response.getErrorMessage());
    }

    @Test
    public void sendsSynchronouslyWithinTheTimeOut() throws Exception {
        // With no callback, modelClass tells the parser to build Param models. The raw WSResponse
        // type is used, hence the casts.
        WSResponse sync = request("/cit/list").returnCITResponse(true).modelClass(Param.class)
                .params(params("a", "1")).build().executeSyncRequest();
        assertEquals(200, sync.getResponseCode());
        assertEquals("a", ((Param) sync.getModelList().get(0)).name);

        // A bound socket with a backlog accepts connections at the OS level but never answers.
        // Each transport therefore has to give up by the time-outs set below and report 500, well
        // inside 5 seconds.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            for (boolean okHttp : new boolean[]{false, true}) {
                long start = System.currentTimeMillis();
                WSResponse timedOut = new ApiRequestBuilder(activity).url("http://127.0.0.1:" + silent.getLocalPort() + "/item")
                        .callOkHttp(okHttp).setTimeOutMilliSeconds(2000, 300, 300).build().executeSyncRequest();
                assertEquals(500, timedOut.getResponseCode());
                assertTrue(System.currentTimeMillis() - start < 5000);
            }
        }
    }

    @Test
    public void parsesCitAndBareAnswers() {
        // Three parameters make the message count 3, and page 1 of 2 gives a next page of "1".
        // Settings values arrive as strings.
        Capture<Param> object = send(request("/cit/item").returnCITResponse(true)
                .params(params("name", "n", "page", "1", "pages", "2")), new ParamCapture());
        assertEquals(1, object.response.getModelList().size());
        assertEquals("n", object.model(0).name);
        assertEquals("1", object.response.getBaseSettingsResponse().getSuccess());
        assertEquals("Received 3 parameters", object.response.getBaseSettingsResponse().getMessage());
        assertEquals("1", object.response.getBaseSettingsResponse().getNextPage());

        // The model class can be named on the builder as well.
        Capture<Param> array = send(request("/cit/list").returnCITResponse(true).modelClass(Param.class)
                .params(params("a", "1", "b", "2")), new Capture<Param>());
        // modelClass supplies the type, so even a plain Capture<Param> gets two models. Without
        // page parameters the next page is "0".
        assertEquals(2, array.response.getModelList().size());
        assertEquals("2", array.model(1).value);
        assertEquals("0", array.response.getBaseSettingsResponse().getNextPage());

        // With neither ParamCapture nor modelClass there is no model list. The answer is still
        // kept, both as text and as a map of its top-level fields.
        Capture<Param> raw = send(request("/cit/list").returnCITResponse(true).params(params("a", "1")), new Capture<Param>());
        assertNull(raw.response.getModelList());
        assertTrue(raw.response.getResponse().endsWith("\"data\":[{\"name\":\"a\",\"value\":\"1\"}]}"));
        assertEquals("Received 1 parameters", ((LinkedHashMap) raw.response.getResponseDataMap().get("settings")).get("message"));

        // A bare array gives one model per item, and a bare object gives a one-item list.
        Capture<Param> bareArray = send(request("/list").params(params("a", "1", "b", "2")), new ParamCapture());
        assertEquals(2, bareArray.response.getModelList().size());
        assertEquals("b", bareArray.model(1).name);
        Capture<Param> bareObject = send(request("/item").params(params("name", "x")), new ParamCapture());
        assertEquals("x", bareObject.model(0).name);
    }

    @Test
    public void uploadsFilesOverBothTransports() throws Exception {
        // hello is 5 bytes, and the stub answers each uploaded part as file name:byte count.
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        // A FileDetail sets its own file name and media type for the part sent under value.
        FileDetail detail = new FileDetail();
        detail.setFile(file);
        detail.setFileName("renamed.txt");
        detail.setMediaType("text/plain");
        for (boolean okHttp : new boolean[]{false, true}) {
            LinkedHashMap<String, FileDetail> files = new LinkedHashMap<>();
            files.put("value", detail);
            // The plain File under name and the FileDetail under value go out in the same POST.
            Capture<Param> upload = send(request("/item").requestMethod(POST).callOkHttp(okHttp)
                    .params(params("name", file)).fileParams(files), new ParamCapture());
            assertEquals(file.getName() + ":5", upload.model(0).name);
            // Only OkHttp sends a FileDetail under its own file name.
            assertEquals((okHttp ? "renamed.txt" : file.getName()) + ":5", upload.model(0).value);
        }
    }

    @Test
    public void encryptsParametersAndAnswers() throws Exception {
        // The stub is restarted with key secret so it can read and answer the encrypted traffic.
        // Reassigning server makes request() use its address.
        server.stop();
        server = start("secret");
        Capture<Param> get = send(request("/item").dataEncryptEnable(true, "secret").params(params("name", "g")), new ParamCapture());
        assertEquals("g", get.model(0).name);
        // The echo shows that the library adds ws_preview_type=android to the parameters it sends.
        assertTrue(get.response.getResponse().contains("\"ws_preview_type\":\"android\""));
        Capture<Param> post = send(request("/item").requestMethod(POST).callOkHttp(true).dataEncryptEnable(true, "secret")
                .params(params("name", "p")), new ParamCapture());
        assertEquals("p", post.model(0).name);
        // Encryption also holds for a synchronous POST that parses a CIT envelope.
        WSResponse sync = request("/cit/item").returnCITResponse(true).modelClass(Param.class).requestMethod(POST)
                .dataEncryptEnable(true, "secret").params(params("name", "s")).build().executeSyncRequest();
        assertEquals("s", ((Param) sync.getModelList().get(0)).name);
    }

    @Test
    public void addsChecksum() {
        // The checksum is added for both method 0 and POST, and the answer must still parse.
        for (int method : new int[]{0, POST}) {
            Capture<Param> checked = send(request("/cit/item").returnCITResponse(true).requestMethod(method)
                    .checksumAuthEnable(true, null).params(params("name", "c", "value", "1")), new ParamCapture());
            assertEquals("c", checked.model(0).name);
        }
    }

    @Test
    public void fetchesKeepsAndRenewsToken() {
        // Retry count 1: the library fetches a token from /token, stores it under
        // pref_app_ws_token and sends it as ws_token, which the echoed map shows.
        Capture<Param> first = send(request("/item").tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null)
                .params(params("name", "t")), new ParamCapture());
        String token = SharedPrefrenceUtil.getPrefrence(activity, "pref_app_ws_token", null);
        assertEquals(token, first.response.getResponseDataMap().get("ws_token"));

        // A stale stored token makes the stub answer an expired code. The library then has to
        // fetch a new token, resend the request and overwrite the stored value.
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stale");
        Capture<Param> renewed = send(request("/cit/item").returnCITResponse(true).requestMethod(POST)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null).params(params("name", "t")), new ParamCapture());
        assertEquals("t", renewed.model(0).name);
        assertNotEquals("stale", SharedPrefrenceUtil.getPrefrence(activity, "pref_app_ws_token", null));

        // A synchronous request renews the token too, and a GET that is sent again sends its parameters once.
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stale");
        // The same renewal takes place on the synchronous path before it returns.
        WSResponse sync = request("/cit/item").returnCITResponse(true).modelClass(Param.class).requestMethod(POST)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null).params(params("name", "s")).build().executeSyncRequest();
        assertEquals("s", ((Param) sync.getModelList().get(0)).name);
        SharedPrefrenceUtil.setPrefrence(activity, "pref_app_ws_token", "stale");
        Capture<Param> again = send(request("/cit/item").returnCITResponse(true).log(true)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/token", null, 1, null).params(params("name", "t")), new ParamCapture());
        assertEquals("t", again.model(0).name);
        // The last logged Api URL belongs to the resent GET. A single name=t in it shows that the
        // query was not appended twice.
        String url = ShadowLog.getLogsForTag("HttpApiRequest").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Api URL")).reduce((earlier, later) -> later).get();
        assertEquals(url.indexOf("name=t"), url.lastIndexOf("name=t"));
    }

    @Test
    public void showsProgressUntilTheAnswer() {
        // DEFAULT shows a ProgressDialog with the given message and title while the request runs.
        ProgressDialog dialog = (ProgressDialog) shownWhileRunning(ProgressBarType.DEFAULT);
        assertEquals("Loading", shadowOf(dialog).getMessage());
        assertEquals("Title", shadowOf(dialog).getTitle());
        // PROGRESS_HUD shows a dialog whose view tree has exactly one view with the message text.
        // NONE shows no dialog.
        Dialog hud = shownWhileRunning(ProgressBarType.PROGRESS_HUD);
        ArrayList<View> labels = new ArrayList<>();
        hud.getWindow().getDecorView().findViewsWithText(labels, "Loading", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        assertNull(shownWhileRunning(ProgressBarType.NONE));
    }

    /**
     * Passes the request start and a done check to shownUntilCallback. The dialog it returns is
     * the one seen before the callback came.
     */
    private Dialog shownWhileRunning(ProgressBarType type) {
        Capture<Param> capture = new Capture<>();
        return shownUntilCallback(() -> request("/item").progressBarType(type).progressMessage("Loading").progressTitle("Title")
                .callback(capture).build().executeAsyncRequest(), () -> capture.response != null);
    }

    @Test
    public void reportsErrors() {
        // A 404 reaches onApiErrorCallback, so success stays false.
        Capture<Param> status = send(request("/status/404"), new ParamCapture());
        assertFalse(status.success);
        assertEquals(404, status.response.getResponseCode());
        assertEquals("Status 404", status.response.getErrorMessage());
        // A bare array is no CIT envelope.
        Capture<Param> unparsed = send(request("/list").returnCITResponse(true), new ParamCapture());
        assertFalse(unparsed.success);
        // -500 marks an answer that cannot be parsed as asked: a bare array where an envelope was
        // requested.
        assertEquals(-500, unparsed.response.getResponseCode());
        assertEquals("Data unable to parse.", unparsed.response.getErrorMessage());
        // Called directly, a name holding an object cannot fill Param's String field, which also
        // gives -500.
        assertEquals(-500, CITApiResponse.handleDefaultResponse(activity, "{\"name\":{}}", Param.class, 3).getResponseCode());

        // Without an active network both paths report -1000. The callback gets it with
        // networkAvailable false, and executeSyncRequest gets it in its return value.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Capture<Param> offline = send(request("/item"), new ParamCapture());
        assertEquals(-1000, offline.response.getResponseCode());
        assertEquals("Network connection not available.", offline.response.getErrorMessage());
        assertFalse(offline.response.isNetworkAvailable());
        assertEquals(-1000, request("/item").build().executeSyncRequest().getResponseCode());
    }

    @Test
    public void logsOnlyWhenEnabled() {
        // With logging off nothing is written under HttpApiRequest. With it on, the first entry is
        // the URL with no query, since no parameters were given.
        send(request("/item").log(false), new Capture<String>());
        assertTrue(ShadowLog.getLogsForTag("HttpApiRequest").isEmpty());
        send(request("/item").log(true), new Capture<String>());
        assertEquals("Api URL : " + server.getBaseUrl() + "/item", ShadowLog.getLogsForTag("HttpApiRequest").get(0).msg);
    }
}
