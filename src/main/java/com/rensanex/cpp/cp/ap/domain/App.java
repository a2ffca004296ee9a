/*
 * Read-only version data: no constructor or setter assigns the fields, so they stay 0 or null
 * unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 应用版本信息。
 */
public class App {
	private int appId;
	private String appLatestVersion;
	private String columnVersion;
	private String dictionaryVersion;
	private String updateUrl;

	public int getAppId() {
		return appId;
	}
	public String getAppLatestVersion() {
		return appLatestVersion;
	}
	public String getColumnVersion() {
		return columnVersion;
	}
	public String getDictionaryVersion() {
		return dictionaryVersion;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
}
