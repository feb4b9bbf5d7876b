/*
 * Checks two behaviours against the local test server: a token-authenticated CIT call that never
 * gets a usable token stops retrying and surfaces the server's expired-token answer, and
 * handleCITResponse accepts a settings envelope whose data is missing or is not an object.
 */
package com.teldavo.apicall;

import static com.teldavo.apicall.utils.IApiConstants.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.utils.WSResponse;

import java.util.Map;

import org.junit.Test;

/** The rules that the second generation's jobs rest on. */
public class RulesTest extends ApiTestSupport {

    @Test
    public void tokenRetryStopsAfterRetryCount() {
        // This token URL answers no token, so every send meets an expired-token code.
        Capture<Param> expired = send(request("/cit/item").returnCITResponse(true).requestMethod(POST)
                .tokenAuthEnable(true, null, server.getBaseUrl() + "/item", null, 2, null).params(params("name", "t")), new ParamCapture());
        // The server counts every request it handles, token-URL requests included, so this bounds
        // the whole retry exchange.
        assertEquals(6, server.getRequestCount());
        // "-2" is the success code the server puts in settings when ws_token does not match its
        // current token.
        assertEquals("-2", ((Map) expired.response.getResponseDataMap().get("settings")).get("success"));
    }

    @Test
    public void citAnswersWithoutObjectData() {
        for (String answer : new String[]{"{\"settings\":{\"success\":\"1\"}}", "{\"settings\":{\"success\":\"1\"},\"data\":\"text\"}"}) {
            WSResponse response = CITApiResponse.handleCITResponse(activity, answer, Param.class, 3);
            assertEquals(200, response.getResponseCode());
            assertEquals(answer, response.getResponse());
            // Without object or array data no model list is built, yet the raw text, code and
            // settings still come through.
            assertNull(response.getModelList());
            assertEquals("1", response.getBaseSettingsResponse().getSuccess());
        }
    }
}
