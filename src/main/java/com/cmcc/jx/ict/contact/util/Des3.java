/*
 * encryptMode and decryptMode both use run, which builds a new Cipher and key from the constant
 * key bytes on every call. PKCS5 padding rounds output up to a multiple of 8 bytes, so 13 bytes
 * encrypt to 16.
 */
package com.cmcc.jx.ict.contact.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) of the request fields; the directory server holds the same key.
 * Returns null when the cipher fails.
 */
public class Des3 {
	/**
	 * getBytes uses the platform default charset.
	 */
	private static final byte[] KEY = "ict.contact.jx.cmcc.2015".getBytes();

	public static byte[] encryptMode(byte[] src) {
		return run(Cipher.ENCRYPT_MODE, src);
	}

	public static byte[] decryptMode(byte[] src) {
		return run(Cipher.DECRYPT_MODE, src);
	}

	private static byte[] run(int mode, byte[] src) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY)));
			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			// Null on any failure, for example when decrypting input whose length is not a
			// multiple of 8.
			return null;
		}
	}
}
