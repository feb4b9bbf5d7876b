/*
 * Envelope variant whose "data" is a single JSON object, kept as a Gson tree and mapped to the
 * requested class on each getData call.
 */
package com.teldavo.apicall.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ApiResponseJsonObject extends CITApiResponse {

    @SerializedName("data")
    private JsonObject data = null;


    public <T> T getData(Class<T> returnObjType) {

        return new Gson().fromJson(data, returnObjType);
    }


}
