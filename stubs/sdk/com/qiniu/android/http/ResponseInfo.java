// Stand-in for the qiniu Android SDK's ResponseInfo: the outcome of an upload (HTTP status, or an error).
package com.qiniu.android.http;

public final class ResponseInfo {

	/** The status of an upload that never reached the server (no token, unreadable file, network failure). */
	public static final int NETWORK_ERROR = -1;
	public static final int INVALID_ARGUMENT = -4;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}
}
