package ky.mindshare.util;

/**
 * Base 64 text for byte arrays, handed on to commons-codec.
 */
public class Base64 {
	public static String encode(byte[] bytes) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(bytes);
	}

	/**
	 * Both directions use the standard alphabet, not the URL-safe one.
	 */
	public static byte[] decode(String string) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(string);
	}
}
