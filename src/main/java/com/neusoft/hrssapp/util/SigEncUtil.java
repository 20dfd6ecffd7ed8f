/*
 * Crypto helpers for request packets. They load the server certificate's public key or the
 * client's PKCS#8 private key from assets, generate an 8-byte DES key, and run RSA or DES in
 * either direction. RSA calls split the input into blocks sized from the key's modulus and
 * concatenate each block's output, so data longer than one block still works. The key loaders
 * print the error and return null, while the cipher methods let exceptions reach the caller.
 */
package com.neusoft.hrssapp.util;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能 报文加解密
 * 非对称: RSA/ECB/PKCS1Padding,分段加密(每段 模长-11 字节),分段解密(每段 模长 字节)
 * 对称: DES/ECB/PKCS5Padding,8字节密钥
 * */
public class SigEncUtil {
	//==服务器证书(assets中)==
	public static String crt_file_path = "cert/hrss_server.cer";
	//==客户端私钥(assets中, PKCS#8)==
	private static final String private_key_path = "cert/hrss_client.pk8";

	private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String DES_TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 解析证书文件得到公钥
	 * @param activity
	 * @param path 证书在assets中的路径
	 * @return 公钥,失败时返回null
	 */
	public static PublicKey getPubKeyFromCrt(Activity activity, String path) {
		InputStream is = null;
		try {
			is = activity.getAssets().open(path);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) factory.generateCertificate(is);
			return cert.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure; if open throws, is is still null and closeQuietly
			// skips it.
			closeQuietly(is);
		}
	}

	/**
	 * 读取客户端私钥
	 * @param activity
	 * @return 私钥,失败时返回null
	 */
	public static PrivateKey getPrivateKey(Activity activity) {
		InputStream is = null;
		try {
			is = activity.getAssets().open(private_key_path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads the whole asset into memory in 1 KB chunks, because PKCS8EncodedKeySpec needs
			// the complete encoding.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(out.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * 生成DES对称密钥
	 * @return 8字节密钥
	 */
	public static byte[] getDESKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("DES");
			// DES keys are 8 bytes: 56 key bits plus one parity bit per byte.
			return generator.generateKey().getEncoded();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 公钥加密(分段)
	 * @param data 明文
	 * @param publicKey
	 * @return 密文
	 */
	public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 padding takes 11 bytes per block, so a 2048-bit key encrypts 256 - 11 = 245
		// plaintext bytes per block.
		return doRsaBlocks(cipher, data, modulusBytes(publicKey) - 11);
	}

	/**
	 * 私钥解密(分段)
	 * @param data 密文
	 * @param privateKey
	 * @return 明文
	 */
	public static byte[] decryptByPrivateKey(byte[] data, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Each ciphertext block is exactly the modulus length, so decryption steps by 256 bytes
		// for a 2048-bit key; input that is not a whole number of blocks fails in doFinal.
		return doRsaBlocks(cipher, data, modulusBytes(privateKey));
	}

	/**
	 * DES加密
	 * @param data 明文
	 * @param key 8字节密钥
	 * @return 密文
	 */
	public static byte[] encryptDes(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		// PKCS5 padding rounds up to a multiple of 8 bytes, so 10 bytes of input give 16 bytes of
		// output.
		return cipher.doFinal(data);
	}

	/**
	 * DES解密
	 * @param data 密文
	 * @param key 8字节密钥
	 * @return 明文
	 */
	public static byte[] decryptDes(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	private static int modulusBytes(Key key) {
		// Rounds the bit length up to whole bytes: 2048 bits give (2048 + 7) / 8 = 256, and 1023
		// bits give 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] doRsaBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With blockSize 245 and 500 bytes of input, the blocks are 245, 245 and 10 bytes, giving
		// three 256-byte outputs; empty input skips the loop and returns an empty array.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			int len = Math.min(blockSize, data.length - offset);
			// doFinal resets the cipher after each call, so each block is a separate RSA operation
			// with the same key.
			out.write(cipher.doFinal(data, offset, len));
		}
		return out.toByteArray();
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				// Close errors are printed and dropped, so they cannot replace the result or
				// exception of the calling method.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
