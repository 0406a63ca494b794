/*
 * Computes the MD5 digest of the string given at construction and returns it as 32 lower-case hex
 * characters.
 */
package com.torteren.velvivio.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private String source;

	public MD5(String source) {
		this.source = source;
	}

	/**
	 * The lower-case hex digest of the UTF-8 bytes.
	 */
	public String compute() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte such as -1 into 255, so it prints as ff and not as
				// a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
