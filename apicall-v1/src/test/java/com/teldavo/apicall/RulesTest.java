/*
 * Pins down rules the request features depend on: how far token renewal retries, when empty
 * parameters are dropped, how CIT envelopes without object data reach the callback, and how nested
 * maps and lists become JSON. The requests go through ApiTestSupport's send. The envelope cases
 * call CITApiResponse.handleCITResponse directly, with request code 3 and a Capture.
 */
package com.teldavo.apicall;

import static com.teldavo.apicall.utils.IApiConstants.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.utils.CommonUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;

/** The rules that the first generation's jobs rest on, and the classes of common/. */
public class RulesTest extends ApiTestSupport {

    @Test
    public void tokenRetryStopsAfterRetryCount() {
        // This token URL answers no token, so every send meets an expired-token code.
        Capture<Param> expired = send(request("/cit/item").returnCITResponse(true).requestMethod(POST)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/item", null, 2, null).params(params("name", "t")), new ParamCapture());
        // With retry count 2 and no token ever issued, six requests reach the stub in all. The
        // calls to the token URL are counted too, because it lives on the same server. The final
        // answer still carries the expired message.
        assertEquals(6, server.getRequestCount());
        assertEquals("Token expired", expired.apiResponse.getMessage());
    }

    @Test
    public void emptyParamsAreLeftOutWhenNotAllowed() {
        for (int method : new int[]{0, POST}) {
            // By default an empty value is sent. allowEmptyParams(false) drops it for both method
            // 0 and POST.
            Capture<String> kept = send(request("/item").requestMethod(method).params(params("name", "n", "value", "")), new Capture<String>());
            assertEquals("{\"name\":\"n\",\"value\":\"\"}", kept.responseString);
            Capture<String> left = send(request("/item").requestMethod(method).allowEmptyParams(false)
                    .params(params("name", "n", "value", "")), new Capture<String>());
            assertEquals("{\"name\":\"n\"}", left.responseString);
        }
        // Non-string values are not treated as empty: the Integer 5 is kept and echoed as the
        // string 5.
        Capture<String> number = send(request("/item").requestMethod(POST).allowEmptyParams(false)
                .params(params("count", 5, "name", "n")), new Capture<String>());
        assertEquals("{\"count\":\"5\",\"name\":\"n\"}", number.responseString);
    }

    @Test
    public void citAnswersWithoutObjectData() {
        Capture<Param> failed = new ParamCapture();
        // A success of 0 still hands the data object on as a one-item list, with the failure shown
        // in apiResponse.
        CITApiResponse.handleCITResponse(activity, "{\"settings\":{\"success\":\"0\",\"message\":\"None\"},\"data\":{\"name\":\"x\"}}", Param.class, 3, failed);
        assertFalse(failed.apiResponse.isSuccess());
        assertEquals("None", failed.apiResponse.getMessage());
        assertEquals("x", failed.data.get(0).name);

        // A failure without data hands on its settings, whatever model type is asked for.
        for (Class<Param> type : Arrays.asList(Param.class, null)) {
            Capture<Param> missing = new Capture<>();
            String answer = "{\"settings\":{\"success\":\"0\",\"message\":\"Not found\"}}";
            CITApiResponse.handleCITResponse(activity, answer, type, 3, missing);
            assertEquals(answer, missing.responseString);
            assertFalse(missing.apiResponse.isSuccess());
            assertEquals("Not found", missing.apiResponse.getMessage());
        }

        Capture<Param> plain = new ParamCapture();
        // Data that is a plain string comes through as responseString, with no models.
        CITApiResponse.handleCITResponse(activity, "{\"settings\":{\"success\":\"1\"},\"data\":\"text\"}", Param.class, 3, plain);
        assertEquals("text", plain.responseString);
        assertNull(plain.data);
    }

    @Test
    public void convertsNestedMapsAndListsToJson() throws JSONException {
        Object json = CommonUtils.convertToJSON(params("a", Arrays.asList(1, params("b", "c")), "d", params("e", true)));
        assertEquals("{\"a\":[1,{\"b\":\"c\"}],\"d\":{\"e\":true}}", json.toString());
        // A null value in the map makes convertToJSON return null for the whole map.
        assertNull(CommonUtils.convertToJSON(params("a", 1, "b", null)));
    }
}
