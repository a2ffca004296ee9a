/*
 * Checked exception with a message, plus an optional cause whose stack trace is kept with it.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 远程调用失败（网络、解析或服务器错误）；getMessage() 给出原因。
 */
public class XmcException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmcException(String message) {
		super(message);
	}

	public XmcException(String message, Throwable cause) {
		super(message, cause);
	}
}
