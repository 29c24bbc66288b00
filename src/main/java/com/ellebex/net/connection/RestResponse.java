/*
 * Holds the outcome of one REST call: body text, a validity flag and an ErrorCode, starting valid
 * with OK until setters change them.
 */
package com.ellebex.net.connection;

public class RestResponse {
	
	public static enum ErrorCode {
		OK, URL_EXEPTION, IOEXCEPITON, INVALID_RESPONSE_CODE
	}

	/**
	 * Stays null until set, so a valid response can still return null.
	 */
	private String responseString = null;
	private boolean isValidResponse = true;
	
	private ErrorCode responseErrorCode = ErrorCode.OK;
	
	public void setResponseString(String resposneStr) {
		responseString = resposneStr;
	}
	
	public void setIsValidResponse(boolean valid) {
		isValidResponse = valid;
	}
	
	public void setResponseCode(ErrorCode code) {
		responseErrorCode = code;
	}
	
	public String getResponseString() {
		return responseString;
	}
	
	public boolean isValidResponse() {
		return isValidResponse;
	}
	
	public ErrorCode getResponseCode() {
		return responseErrorCode;
	}
}
