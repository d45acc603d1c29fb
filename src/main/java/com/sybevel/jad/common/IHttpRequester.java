package com.sybevel.jad.common;

/**
 * Implemented by every activity that starts a BaytServiceManager request. The manager calls back
 * on the UI thread with the request code the request was started with.
 */
public interface IHttpRequester {

	/** json is the response body after BaytServiceManager.fixJsonResult ("" for 201/204). */
	public void onRequestSuccess(String json, int request_code);

	/** error_code is the HTTP status, or 0 when no response was received. */
	public void onRequestFailure(int error_code, int request_code);
}
