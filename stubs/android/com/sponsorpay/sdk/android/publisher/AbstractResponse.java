/*
 * Stand-in for the SponsorPay publisher SDK: the error part of a server response.
 */
package com.sponsorpay.sdk.android.publisher;

public abstract class AbstractResponse {

	public enum RequestErrorType {
		NO_ERROR,
		ERROR_NO_INTERNET_CONNECTION,
		ERROR_INVALID_RESPONSE,
		ERROR_OTHER
	}

	protected RequestErrorType mErrorType = RequestErrorType.NO_ERROR;
	protected String mErrorCode = "";
	protected String mErrorMessage = "";

	public void setError(RequestErrorType type, String code, String message) {
		mErrorType = type;
		mErrorCode = code;
		mErrorMessage = message;
	}

	public RequestErrorType getErrorType() {
		return mErrorType;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public boolean hasErrorStatusCode() {
		return mErrorType != RequestErrorType.NO_ERROR;
	}
}
