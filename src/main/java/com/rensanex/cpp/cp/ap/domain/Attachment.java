/*
 * Read-only holder of one url; nothing here assigns it.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 附件（相对地址）。
 */
public class Attachment {
	private String url;

	public String getUrl() {
		return url;
	}
}
