// Stand-in for the Weibo SDK's WeiboException: a failed Weibo call; its message is the service's error JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
