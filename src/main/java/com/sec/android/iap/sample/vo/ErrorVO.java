package com.sec.android.iap.sample.vo;

/**
 * Status of an IAP service call: the STATUS_CODE, ERROR_STRING and IAP_UPGRADE_URL of its Bundle.
 */
public class ErrorVO {

	/**
	 * STATUS_CODE; 0 means success, and init stores 0 when the Bundle lacks the key.
	 */
	private int mErrorCode;
	private String mErrorString;
	private String mExtraString;

	public int getErrorCode() {
		return mErrorCode;
	}
	public void setErrorCode( int errorCode ) {
		this.mErrorCode = errorCode;
	}

	public String getErrorString() {
		return mErrorString;
	}
	public void setErrorString( String errorString ) {
		this.mErrorString = errorString;
	}

	public String getExtraString() {
		return mExtraString;
	}
	public void setExtraString( String extraString ) {
		this.mExtraString = extraString;
	}
}
