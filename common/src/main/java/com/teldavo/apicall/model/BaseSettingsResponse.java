/*
 * Gson reads the settings block of a CIT response into these fields; there are only getters, so
 * values are fixed after parsing.
 */
package com.teldavo.apicall.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "settings" object of a CIT response.
 */
public class BaseSettingsResponse {

    @SerializedName("success")
    private String success;

    @SerializedName("message")
    private String message;

    @SerializedName("next_page")
    private String nextPage;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getNextPage() {
        return nextPage;
    }
}
