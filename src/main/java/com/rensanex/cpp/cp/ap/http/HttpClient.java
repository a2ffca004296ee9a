/*
 * Joins params as URL-encoded name=value pairs with &, posts them through HttpUtil.request and
 * decodes the reply as UTF-8.
 */
package com.rensanex.cpp.cp.ap.http;

import java.net.URLEncoder;

/**
 * 表单 POST（application/x-www-form-urlencoded，UTF-8），返回响应正文。
 */
public class HttpClient {

	public String doPost(PostParameter[] params, String url, int timeoutMs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (PostParameter p : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			Object v = p.getObject();
			// A null value is sent empty: name "a" with null gives "a=".
			body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(v == null ? "" : URLEncoder.encode(v.toString(), "UTF-8"));
		}
		// An empty params array still sends a POST, because the body is an empty but non-null byte
		// array.
		byte[] reply = HttpUtil.request(url, "application/x-www-form-urlencoded; charset=UTF-8",
				body.toString().getBytes("UTF-8"), timeoutMs);
		return new String(reply, "UTF-8");
	}
}
