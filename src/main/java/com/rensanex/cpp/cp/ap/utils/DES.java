/*
 * Decrypts Base64 text with DES in ECB mode and PKCS5 padding; the key string is turned into UTF-8
 * bytes once, in the constructor.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding；密钥取 key 的 UTF-8 字节的前 8 个，密文为 Base64 文本。
 */
public class DES {
	private byte[] key;

	public DES(String key) {
		// DESKeySpec reads the first 8 bytes and throws InvalidKeyException when there are fewer.
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	/** Base64 密文解密为 UTF-8 文本 */
	public String decrypt(String cipherText) throws Exception {
		// A fresh Cipher each call keeps instances of this class free of shared cipher state.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
