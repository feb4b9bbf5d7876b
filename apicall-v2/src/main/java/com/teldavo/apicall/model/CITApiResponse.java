package com.teldavo.apicall.model;

import android.content.Context;

import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.HTTPLOG;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.NetworkUtils;
import com.teldavo.apicall.utils.WSResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Envelope model for responses carrying a "settings" block; the subclasses ApiResponseJsonObject
 * and ApiResponseArray add the typed "data" payload.
 */
public class CITApiResponse implements IApiConstants
{
    @SerializedName("settings")
    private BaseSettingsResponse settings;

    public BaseSettingsResponse getSettings()
    {
        return settings;
    }

    public void setSettings(BaseSettingsResponse settings)
    {
        this.settings = settings;
    }

    /**
     * Any success value other than "0" (case-insensitive) counts as success; a null success value
     * inside non-null settings throws NullPointerException here.
     */
    public boolean isSuccess() {
        return getSettings() != null && !getSettings().getSuccess().equalsIgnoreCase("0");
    }

    /**
     * Returns an empty string rather than null when no settings were parsed.
     */
    public String getMessage() {
        return getSettings() != null ? getSettings().getMessage() : "";
    }

    /**
     * Only the exact string "1" means another page exists; a null next-page value yields false.
     */
    public boolean hasNextPage() {
        return getSettings() != null && "1".equalsIgnoreCase(getSettings().getNextPage());
    }

    @Override
    public String toString()
    {
        return "CITApiResponse { " +
                "settings=" + settings +
                " } ";
    }

    /**
     * Method manage the CIT generic response model.
     *
     * @param context       is the context of the calling Activity
     * @param response      is the API response data
     * @param modelClass    is the model class
     * @param requestCode   is the request code
     * @return              returns the response after parsing the data
     */
    public static <T> WSResponse handleCITResponse(Context context, String response, Class<T> modelClass, int requestCode)
    {
        //init default response
        WSResponse<T> wsResponse = new WSResponse<>();
        wsResponse.setRequestCode(requestCode);
        wsResponse.setResponseCode(HttpURLConnection.HTTP_OK);
        wsResponse.setNetworkAvailable(true);

        try
        {
            // An empty body is reported as HTTP 200 with no model list and no error, so callers
            // cannot tell it apart from a successful empty result.
            if(CommonUtils.isEmpty(response)) return wsResponse;

            wsResponse.setResponse(response);
            // The raw map is parsed separately with Jackson and is null if that parse fails, even
            // when Gson parsing below succeeds.
            wsResponse.setResponseDataMap(parseResponse(response));
            Gson gson = new Gson();

            //check responseVO to parse
            Object obj = new JSONObject(response).opt("data");
            // The shape of "data" decides which subclass Gson parses into; if "data" is missing,
            // null or a primitive, only the settings are parsed.
            if(JSONObject.class.isInstance(obj))
            {
                //set response
                final ApiResponseJsonObject citApiResponse =
                        gson.fromJson(response, ApiResponseJsonObject.class);

                if(citApiResponse == null) return wsResponse;

                wsResponse.setBaseSettingsResponse(citApiResponse.getSettings());

                //parse list
                if(modelClass != null && modelClass != Object.class && modelClass != String.class)
                {
                    // A single data object is wrapped in a one-element list so callers always read
                    // a list.
                    T model = citApiResponse.getData(modelClass);
                    List<T> typeList = new ArrayList<>();
                    typeList.add(model);
                    wsResponse.setModelList(typeList);
                }
            }
            else if(JSONArray.class.isInstance(obj))
            {
                //set response
                final ApiResponseArray citApiResponse =
                        gson.fromJson(response, ApiResponseArray.class);

                if(citApiResponse == null) return wsResponse;

                wsResponse.setBaseSettingsResponse(citApiResponse.getSettings());

                //parse list
                if(modelClass != null && modelClass != Object.class && modelClass != String.class)
                {
                    List<T> typeList = citApiResponse.getData(modelClass);
                    wsResponse.setModelList(typeList);
                }
            }
            else
            {
                wsResponse.setBaseSettingsResponse(gson.fromJson(response, CITApiResponse.class).getSettings());
            }

            return wsResponse;
        }
        catch (Exception e)
        {
            // Any failure, including invalid JSON or a Gson mismatch, turns into code -500 with a
            // fixed message; network state is checked only now so callers can tell an offline
            // failure from a bad payload.
            HTTPLOG.printLog(e.getMessage());

            wsResponse.setResponseCode(IApiConstants.DATA_PARSE_ERROR);
            wsResponse.setErrorMessage("Data unable to parse.");
            wsResponse.setNetworkAvailable(NetworkUtils.isNetworkConnected(context));
        }

        return wsResponse;
    }

    /**
     * Method manage generic API response without settings.
     *
     * @param context       is the context of the calling Activity
     * @param response      is the API response data
     * @param modelClass    is the model class
     * @param requestCode   is the request code
     * @return              returns the response after parsing the data
     */
    public static <T> WSResponse handleDefaultResponse(Context context, String response, Class<T> modelClass, int requestCode)
    {
        //init default response
        WSResponse<T> wsResponse = new WSResponse<>();
        wsResponse.setRequestCode(requestCode);
        wsResponse.setResponseCode(HttpURLConnection.HTTP_OK);
        wsResponse.setNetworkAvailable(true);

        // Unlike the CIT handler, parsing the raw map happens outside the try block, though
        // parseResponse catches its own errors.
        if(CommonUtils.isEmpty(response)) return wsResponse;

        wsResponse.setResponse(response);
        wsResponse.setResponseDataMap(parseResponse(response));

        try
        {
            Gson gson = new Gson();

            List<T> typeList = null;
            if(modelClass != null && modelClass != Object.class && modelClass != String.class) {
                Object obj = new JSONTokener(response).nextValue();
                if (obj instanceof JSONArray)
                {
                    typeList = gson.fromJson(response, new ListParametrizedType<>(modelClass));
                }
                else if (obj instanceof JSONObject)
                {
                    typeList = new ArrayList<>();
                    T responseVO = gson.fromJson(response, modelClass);
                    typeList.add(responseVO);
                }
            }

            //set value
            wsResponse.setModelList(typeList);
        }
        catch (JSONException | JsonParseException e)
        {
            HTTPLOG.printLog(e.getMessage());

            wsResponse.setResponseCode(IApiConstants.DATA_PARSE_ERROR);
            wsResponse.setErrorMessage("Data unable to parse.");
            wsResponse.setNetworkAvailable(NetworkUtils.isNetworkConnected(context));
        }

        return wsResponse;
    }

    /**
     * Method return the ordered maps of JSONObject.
     *
     * @param response      is the API response data
     * @return              returns the LinkedHashMap
     */
    private static LinkedHashMap<String, Object> parseResponse(String response)
    {
        // Returns null on null input or on any Jackson failure; LinkedHashMap keeps the key order
        // of the JSON.
        if(response == null) return null;

        LinkedHashMap<String, Object> responseMap = null;
        ObjectMapper mapper = new ObjectMapper();

        try
        {
            responseMap = mapper.readValue(response,
                    new TypeReference<LinkedHashMap<String,Object>>(){});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return responseMap;
    }
}
