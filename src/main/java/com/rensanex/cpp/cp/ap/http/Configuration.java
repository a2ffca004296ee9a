/*
 * DEFAULT_CDN is resolved once when the class loads, while getDefaultServer and getBaseUrl resolve
 * on every call, so a property set later affects only those two.
 */
package com.rensanex.cpp.cp.ap.http;

/**
 * 服务器地址。系统属性 app.server（如 http://127.0.0.1:40123）设置时，代码里写的每个地址的
 * 协议、主机和端口换成它，路径和参数不变；未设置时地址原样使用。
 */
public class Configuration {

	/** 文件（图片等）的前缀：DEFAULT_CDN + 相对路径；类加载时读取设置 */
	public static final String DEFAULT_CDN = resolve("http://cdn.sample-host.example/");

	public static String resolve(String address) {
		String server = System.getProperty("app.server");
		if (server == null || server.length() == 0 || address == null) {
			return address;
		}
		int host = address.indexOf("://");
		// Looks for the path's slash after "://", so the slashes of the scheme are skipped; with
		// no slash after the host, only the server is returned.
		int path = address.indexOf('/', host < 0 ? 0 : host + 3);
		// Drops one trailing slash, so joining it to a path that starts with a slash gives a
		// single slash.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (path < 0 ? "" : address.substring(path));
	}

	/** 服务器根地址，也用作文件前缀 */
	public static String getDefaultServer() {
		return resolve("http://api.sample-host.example/");
	}

	/** 后台接口根地址 */
	public static String getBaseUrl() {
		return resolve("http://api.sample-host.example/mp/");
	}
}
