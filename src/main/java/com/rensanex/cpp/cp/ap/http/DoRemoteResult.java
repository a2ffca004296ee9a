package com.rensanex.cpp.cp.ap.http;

import com.rensanex.cpp.cp.ap.domain.DataMessage;
import com.rensanex.cpp.cp.ap.utils.XMLDataHandle;

/**
 * 把服务器的原始回复 "status||payload" 拆成 {status, payload}（"0" 为成功）。
 */
public class DoRemoteResult {

	/**
	 * @return {status, payload}；回复为 null 或没有 "||" 时返回 null
	 */
	public static String[] doResult(String reply) {
		DataMessage msg = reply == null ? null : XMLDataHandle.getServerResult(reply);
		if (msg == null) {
			return null;
		}
		return new String[] { String.valueOf(msg.getDataCode()), msg.getDataMsg() };
	}
}
