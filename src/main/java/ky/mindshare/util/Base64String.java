package ky.mindshare.util;

/**
 * Provides a translation between a byte[] and its base 64 encoded string.
 */
public class Base64String {
	private String string=null;
	public Base64String() {
		super();
	}
	public Base64String(String s) {
		super(); 
		string=s;
	}
	public Base64String(byte[] bytes) {
		super(); 
		string=Base64.encode(bytes);
	}
	public String toString() {
		return string;
	}
	public byte[] getBytes() {
		// Decodes on every call; throws or fails if built with the no-argument constructor, since
		// the string is then null.
		return Base64.decode(string);
	}
	/**
	 * Equal to a String holding the same text, but the reverse comparison is false, so equality is
	 * not symmetric.
	 */
	public boolean equals(Object o) {
		if (o instanceof String)
			return ((String)o).equals(string);
		else
			return super.equals(o);
	}
}
