/*
 * Read-only holder of one content string, null unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 资讯正文。
 */
public class Content {
	private String content;

	public String getContent() {
		return content;
	}
}
