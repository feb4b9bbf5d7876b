/*
 * Holds the outcome of one request as plain fields with getters and setters and no logic of its
 * own. It carries the caller's request code, the response code, the raw text or error message,
 * whether a network was available, and what was parsed from the text. The tests read HTTP statuses
 * from responseCode, along with -500 for unparsable answers and -1000 for no network.
 */
package com.teldavo.apicall.utils;

import com.teldavo.apicall.model.BaseSettingsResponse;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * What a request hands to its callback, or returns from executeSyncRequest: the codes, the raw
 * response, and what was parsed from it.
 */
public class WSResponse<T> {

	private int requestCode;
	private int responseCode;
	private String response;
	private String errorMessage;
	private boolean networkAvailable;
	/**
	 * Null when no model type could be found for the request.
	 */
	private List<T> modelList;
	private BaseSettingsResponse baseSettingsResponse;
	/**
	 * Top-level JSON fields of the answer, with nested objects as LinkedHashMaps, for example
	 * settings holding message.
	 */
	private LinkedHashMap<String, Object> responseDataMap;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	public List<T> getModelList() {
		return modelList;
	}

	public void setModelList(List<T> modelList) {
		this.modelList = modelList;
	}

	public BaseSettingsResponse getBaseSettingsResponse() {
		return baseSettingsResponse;
	}

	public void setBaseSettingsResponse(BaseSettingsResponse baseSettingsResponse) {
		this.baseSettingsResponse = baseSettingsResponse;
	}

	public LinkedHashMap<String, Object> getResponseDataMap() {
		return responseDataMap;
	}

	public void setResponseDataMap(LinkedHashMap<String, Object> responseDataMap) {
		this.responseDataMap = responseDataMap;
	}
}
