/*
 * Hashes a password with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase
 * hex characters; any failure, including a null password, comes back as a RuntimeException.
 */
package com.neusoft.hrssapp.util;

import java.security.MessageDigest;

/**
 * 功能 登录密码MD5加密
 * */
public class Md5PwdEncoder {

	/**
	 * 密码加密
	 * @param password 明文密码
	 * @return 32位小写十六进制MD5串
	 */
	public static String encodePassword(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255 and %02x pads to two digits, so the value 10 becomes
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
