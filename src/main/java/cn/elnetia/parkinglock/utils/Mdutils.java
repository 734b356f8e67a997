/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package cn.elnetia.parkinglock.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class Mdutils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 文本(UTF-8)的 MD5，32 位小写十六进制 */
	public static String GetMD5Code(String strObj) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都带有 MD5
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(strObj.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask drops the sign bits. Byte 0xA3 is -93, shifting it right by four gives -6,
			// and masking gives 10, so the byte is written as "a3".
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
