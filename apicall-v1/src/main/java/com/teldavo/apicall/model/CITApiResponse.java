/*
 * Models the "settings" envelope of an API reply and routes raw response text to an IWsCallBack.
 * handleCITResponse checks the JSON type of "data" and picks ApiResponseJsonObject or
 * ApiResponseArray, which hold that element and convert it to the caller's model class.
 * handleDefaultResponse maps a plain body that has no envelope. Both report success as a model
 * list plus the raw text, and turn parse failures into onApiErrorCallback with DATA_PARSE_ERROR.
 */
package com.teldavo.apicall.model;

import android.content.Context;

import com.teldavo.apicall.request.HttpUrlApiHelper;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * App Api Response Model
 */
public class CITApiResponse implements IApiConstants {

    @SerializedName("settings")
    private BaseSettingsResponse settings;

    public BaseSettingsResponse getSettings() {
        return settings;
    }

    public void setSettings(BaseSettingsResponse settings) {
        this.settings = settings;
    }

    /**
     * True only when settings exist and their success flag is anything other than "0", compared
     * without case; a missing settings block counts as failure.
     */
    public boolean isSuccess() {
        return getSettings() != null && !getSettings().getSuccess().equalsIgnoreCase("0");
    }

    public String getMessage() {
        return getSettings() != null ? getSettings().getMessage() : "";
    }

    /**
     * A next page is signalled only by the value "1"; any other value, or missing settings, gives
     * false.
     */
    public boolean hasNextPage() {
        return getSettings() != null && "1".equalsIgnoreCase(getSettings().getNextPage());
    }

    @Override
    public String toString() {
        return "CITApiResponse { settings=" + settings + " } ";
    }


    /**
     * Parse and send CIT Response
     *
     * @param responseStr      API Response String
     * @param returnObjType    Data Class
     * @param iWsCallBack      Callback Interface
     * @param <T>              Returning Type
     */
    public static <T> void handleCITResponse(Context context, String responseStr, Class<T> returnObjType,
                                             int requestCode, HttpUrlApiHelper.IWsCallBack<T> iWsCallBack) {
        try {

            List<T> lstData = null;

            // An empty response string skips all parsing, so neither callback runs.
            if (!CommonUtils.isEmpty(responseStr)) {

                // opt gives null when "data" is absent, and that case falls through to the last
                // branch below.
                Object object = (new JSONObject(responseStr)).opt("data");

                if (JSONObject.class.isInstance(object)) { // Object Type

                    ApiResponseJsonObject apiResponseNew = new Gson().fromJson(responseStr, ApiResponseJsonObject.class);

                    if (apiResponseNew != null && iWsCallBack != null) {

                        // For these types no model list is built: the caller gets null data and
                        // reads responseString instead.
                        if (returnObjType == null || returnObjType == Object.class ||
                                returnObjType == String.class) {

                            iWsCallBack.onApiSuccessCallback(requestCode, null, responseStr, apiResponseNew);

                        } else {

                            // A single object is wrapped in a one-item list so both shapes fit the
                            // list signature; for example "data":{"id":1} with a User class yields
                            // a list holding one User with id 1.
                            T objData = apiResponseNew.getData(returnObjType);

                            lstData = new ArrayList<>();
                            lstData.add(objData);

                            iWsCallBack.onApiSuccessCallback(requestCode, lstData, responseStr, apiResponseNew);
                        }
                    }

                } else if (JSONArray.class.isInstance(object)) { // Array Type

                    ApiResponseArray apiResponseNew = new Gson().fromJson(responseStr, ApiResponseArray.class);

                    if (apiResponseNew != null && iWsCallBack != null) {

                        if (returnObjType == null || returnObjType == Object.class ||
                                returnObjType == String.class) {

                            iWsCallBack.onApiSuccessCallback(requestCode, null, responseStr, apiResponseNew);

                        } else {
                            // For example "data":[{"id":1},{"id":2}] yields a two-item list of the
                            // requested class.
                            lstData = apiResponseNew.getData(returnObjType);
                            iWsCallBack.onApiSuccessCallback(requestCode, lstData, responseStr, apiResponseNew);
                        }

                    }

                } else if (iWsCallBack != null) {
                    // The value passed is "data" as text, or the whole response when the field is
                    // missing, and the settings are handed on whatever the model type.
                    iWsCallBack.onApiSuccessCallback(requestCode, null, object != null ? String.valueOf(object) : responseStr,
                            new Gson().fromJson(responseStr, CITApiResponse.class));
                }


            }
        } catch (Exception e) {

            // Every exception lands here, including one thrown inside the success callback, and is
            // reported as DATA_PARSE_ERROR together with the current connectivity.
            HTTPLOG.printLog(e.getMessage());

            if (iWsCallBack != null) {
                iWsCallBack.onApiErrorCallback(requestCode, NetworkUtils.isNetworkConnected(context),
                        IApiConstants.DATA_PARSE_ERROR, "Data unable to parse.");
            }
        }
    }


    /**
     * Parse and send Default CIT Response
     *
     * @param responseStr      API Response String
     * @param returnObjType    Data Class
     * @param iWsCallBack      Callback Interface
     * @param <T>              Returning Type
     */
    public static <T> void handleDefaultResponse(Context context, String responseStr,
                                                 Class<T> returnObjType, int requestCode,
                                                 HttpUrlApiHelper.IWsCallBack<T> iWsCallBack) {

        // As in handleCITResponse, empty input produces no callback at all.
        if (!CommonUtils.isEmpty(responseStr)) {

            try {

                List<T> lstData = null;

                // Generic types leave lstData null, so the body reaches the caller only as text.
                if (returnObjType == null || returnObjType == Object.class || returnObjType == String.class) {
                } else {

                    // nextValue reads only the first JSON value, which decides between list and
                    // single-object mapping; a bare scalar matches neither branch and leaves
                    // lstData null.
                    Object json = new JSONTokener(responseStr).nextValue();
                    if (json instanceof JSONArray) {
                        lstData = new Gson().fromJson(responseStr, new ListParametrizedType<>(returnObjType));
                    } else if (json instanceof JSONObject) {
                        lstData = new ArrayList<>();
                        T objData = new Gson().fromJson(responseStr, returnObjType);
                        lstData.add(objData);
                    }

                }

                if (iWsCallBack != null) {
                    // This format carries no envelope, so the CITApiResponse argument is always
                    // null.
                    iWsCallBack.onApiSuccessCallback(requestCode, lstData, responseStr, null);
                }

            } catch (JSONException | JsonParseException e) {

                // Only JSON and Gson parse errors are caught here; any other runtime exception
                // propagates to the caller.
                HTTPLOG.printLog(e.getMessage());

                if (iWsCallBack != null) {
                    iWsCallBack.onApiErrorCallback(requestCode, NetworkUtils.isNetworkConnected(context),
                            IApiConstants.DATA_PARSE_ERROR, "Data unable to parse.");
                }
            }

        }
    }

}
