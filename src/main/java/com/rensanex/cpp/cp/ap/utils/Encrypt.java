package com.rensanex.cpp.cp.ap.utils;

import java.nio.charset.StandardCharsets;

/**
 * 摘要与解密。
 */
public class Encrypt {

	/** UTF-8 文本的 MD5，小写十六进制 */
	public static String toMD5(String text) {
		return MD5.getMD5(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 解密服务器下发的票务密钥。规则：cipher 是 DES/ECB/PKCS5Padding 密文的 Base64 文本，
	 * 密钥为 key（调用方给出的 10 个字符）的 UTF-8 字节的前 8 个；明文按 UTF-8 读取。
	 * 解密失败时返回 null。
	 */
	public static String ebotongDecrypto(String cipher, String key) {
		try {
			return new DES(key).decrypt(cipher);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}
}
