// Stand-in for the HRSS service platform (the app's server): the crypto profile shared with the
// client's util.SigEncUtil / util.RSAUtils, and the server's private keys.
package hrssstub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Profile (must match the app): RSA/ECB/PKCS1Padding, encrypted in blocks of (modulus - 11) bytes and
 * decrypted in blocks of modulus bytes; DES/ECB/PKCS5Padding with an 8-byte key; Base64 without line
 * breaks. Keys: data/keys/hrss_server.pk8 (pairs with the app's assets/cert/hrss_server.cer) and
 * data/keys/paywithoutcard.pk8 (pairs with assets/cert/paywithoutcard.cer), PKCS#8 DER.
 */
public final class Crypto {
	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String DES = "DES/ECB/PKCS5Padding";

	private static PrivateKey pspKey;
	private static PrivateKey payWithoutCardKey;

	private Crypto() {
	}

	/** Private key of the PSP server certificate (SigEncUtil.crt_file_path). */
	public static synchronized PrivateKey pspKey() {
		if (pspKey == null) {
			pspKey = loadPrivateKey("keys/hrss_server.pk8");
		}
		return pspKey;
	}

	/** Private key of the card-less payment platform certificate (RSAUtils.paywithoutcard_certificate_path). */
	public static synchronized PrivateKey payWithoutCardKey() {
		if (payWithoutCardKey == null) {
			payWithoutCardKey = loadPrivateKey("keys/paywithoutcard.pk8");
		}
		return payWithoutCardKey;
	}

	/** Loads a PKCS#8 DER RSA private key from the data folder. */
	public static PrivateKey loadPrivateKey(String name) {
		try (InputStream in = HrssServer.openData(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(out.toByteArray()));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load key " + name, e);
		}
	}

	public static byte[] rsaEncrypt(byte[] data, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return blocks(cipher, data, modulusBytes(key) - 11);
	}

	public static byte[] rsaDecrypt(byte[] data, PrivateKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return blocks(cipher, data, modulusBytes(key));
	}

	public static byte[] desEncrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	public static byte[] desDecrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	/** Base64 (no line breaks) of RSA(utf8(text)) — the wire form of pspheader/pspbody "encrypteddata" in mode 1. */
	public static String rsaEncryptText(String text, PublicKey key) throws Exception {
		return b64(rsaEncrypt(text.getBytes(StandardCharsets.UTF_8), key));
	}

	/** utf8(RSA-decrypt(Base64 text)). */
	public static String rsaDecryptText(String base64, PrivateKey key) throws Exception {
		return new String(rsaDecrypt(unb64(base64), key), StandardCharsets.UTF_8);
	}

	/** Base64 (no line breaks) of DES(utf8(text)). */
	public static String desEncryptText(String text, byte[] key) throws Exception {
		return b64(desEncrypt(text.getBytes(StandardCharsets.UTF_8), key));
	}

	/** utf8(DES-decrypt(Base64 text)). */
	public static String desDecryptText(String base64, byte[] key) throws Exception {
		return new String(desDecrypt(unb64(base64), key), StandardCharsets.UTF_8);
	}

	public static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64, ignoring the "\" that JSON escaping may leave in front of "/". */
	public static byte[] unb64(String text) {
		return Base64.getMimeDecoder().decode(text.replace("\\", ""));
	}

	private static int modulusBytes(Key key) {
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] blocks(Cipher cipher, byte[] data, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += size) {
			out.write(cipher.doFinal(data, off, Math.min(size, data.length - off)));
		}
		return out.toByteArray();
	}
}
