/*
 * Public-key helpers for the payment platform, built on SigEncUtil. Loading a key from a
 * certificate in assets is handed to SigEncUtil unchanged. Encryption runs SigEncUtil's block-wise
 * RSA on the UTF-8 bytes and then Base64-encodes the result without line breaks. getAnsPublicKey
 * rebuilds an RSA public key from another key's modulus and exponent.
 */
package com.neusoft.hrssapp.util;

import android.app.Activity;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * 功能 脱卡支付平台RSA工具
 * 加密方式与SigEncUtil相同(RSA/ECB/PKCS1Padding分段),结果为Base64(NO_WRAP)
 * */
public class RSAUtils {
	//==脱卡支付平台证书(assets中)==
	public static String paywithoutcard_certificate_path = "cert/paywithoutcard.cer";

	/**
	 * 解析证书文件得到公钥
	 * @param activity
	 * @param path 证书在assets中的路径
	 * @return 公钥,失败时返回null
	 */
	public static PublicKey getPubKeyFromCrt(Activity activity, String path) {
		return SigEncUtil.getPubKeyFromCrt(activity, path);
	}

	/**
	 * 由模数和公钥指数重新生成RSA公钥
	 * @param publicKey
	 * @return
	 */
	public static PublicKey getAnsPublicKey(RSAPublicKey publicKey) throws Exception {
		// Only the modulus and exponent are copied, so the result comes from the default RSA key
		// factory whichever provider made the input key.
		RSAPublicKeySpec spec = new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getPublicExponent());
		return KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	/**
	 * 公钥加密字符串
	 * @param data 明文(UTF-8)
	 * @param publicKey
	 * @return Base64(NO_WRAP)密文
	 */
	public static String encryptByPublicKey(String data, PublicKey publicKey) throws Exception {
		byte[] encrypted = SigEncUtil.encryptByPublicKey(data.getBytes("UTF-8"), publicKey);
		// NO_WRAP keeps the output on a single line, so it can go into a request field as is.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
