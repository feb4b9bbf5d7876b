/*
 * Envelope variant whose "data" is a JSON array; it keeps the array as a Gson tree and converts it
 * to a typed list on request.
 */
package com.teldavo.apicall.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public class ApiResponseArray extends CITApiResponse {

    @SerializedName("data")
    @Expose
    private JsonArray data;


    public <T> List<T> getData(Class<T> returnObjType) {
        // Builds the List<T> type so that Gson maps each array element to returnObjType.
        Type obj = new ListParametrizedType<>(returnObjType);
        return new Gson().fromJson(data, obj);
    }


}
