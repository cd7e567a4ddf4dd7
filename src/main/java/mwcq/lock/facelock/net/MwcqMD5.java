/*
 * Computes MD5 signatures as 32 lowercase hex characters.
 */
package mwcq.lock.facelock.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MwcqMD5 {
	/** Lower-case hex MD5 of the bytes, as the servers sign requests. */
	public static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : algorithm.digest()) {
				// Masking with 0xff turns the byte -1 into 255, printed as "ff". The %02x format
				// pads 10 to "0a", so every byte gives exactly two characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this unchecked wrap is not
			// expected to fire.
			throw new RuntimeException(e);
		}
	}
}
