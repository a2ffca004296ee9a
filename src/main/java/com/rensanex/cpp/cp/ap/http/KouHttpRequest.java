/*
 * Collects parameters, then getRequest merges them with channel_id, time_stamp and an optional
 * user_no in name order. It signs the unencoded string and sends the encoded one as a GET through
 * HttpUtil.request.
 */
package com.rensanex.cpp.cp.ap.http;

import com.rensanex.cpp.cp.ap.utils.Encrypt;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 抠电影接口的一次请求，以 GET 发送：
 * <pre>
 * server?action=..&amp;参数..&amp;channel_id=渠道号&amp;time_stamp=yyyyMMddHHmmss[&amp;user_no=..]&amp;sign=..
 * </pre>
 * 参数值按 UTF-8 做 URL 编码；值为 null 的参数不发送。sign 是除 sign 外全部参数按名称排序、
 * 以 "名称=值"（未编码）用 "&amp;" 连接后再直接接上 md5Key 的 MD5（小写十六进制）。
 * 回复正文是 JSON 文本。
 */
public class KouHttpRequest {
	private String server;
	private String md5Key;
	private String userNo;
	private int channelId;
	private List<KouParam> params = new ArrayList<KouParam>();

	public KouHttpRequest(String server, String md5Key, int channelId) {
		this(server, md5Key, null, channelId);
	}

	public KouHttpRequest(String server, String md5Key, String userNo, int channelId) {
		this.server = server;
		this.md5Key = md5Key;
		this.userNo = userNo;
		this.channelId = channelId;
	}

	public void addParam(KouParam param) {
		params.add(param);
	}

	/**
	 * @param timeout 超时（秒）
	 * @return 回复正文
	 */
	public String getRequest(int timeout) throws Exception {
		// The TreeMap keeps names sorted, which fixes the order the sign is built in; a repeated
		// name keeps its last value, and the fixed keys replace any parameter of the same name.
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (KouParam p : params) {
			if (p.getValue() != null) {
				all.put(p.getName(), p.getValue());
			}
		}
		all.put("channel_id", String.valueOf(channelId));
		// Read from the device clock on each call, so two calls sign different strings.
		all.put("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (userNo != null) {
			all.put("user_no", userNo);
		}
		StringBuilder plain = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (String name : all.keySet()) {
			String sep = plain.length() > 0 ? "&" : "";
			plain.append(sep).append(name).append('=').append(all.get(name));
			query.append(sep).append(name).append('=').append(URLEncoder.encode(all.get(name), "UTF-8"));
		}
		// Params b=2 and a=1 give a=1&b=2&channel_id=… and then md5Key directly, with no separator
		// before the key.
		query.append("&sign=").append(Encrypt.toMD5(plain + md5Key));
		// A server that already has a query string gets these parameters after & instead of ?.
		String url = server + (server.indexOf('?') < 0 ? "?" : "&") + query;
		// timeout is in seconds, so 20 becomes 20000 ms.
		return new String(HttpUtil.request(url, null, null, timeout * 1000), "UTF-8");
	}
}
