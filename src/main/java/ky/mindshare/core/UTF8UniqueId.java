/*
 * Makes 20-character ids from 15 random bytes turned into Base64 text, then mapped so '/' becomes
 * 'a', '+' becomes 'z' and all letters are lowercase. Ids passed in as strings or bytes go through
 * the same mapping, and equality, ordering and hashing all work on the stored result.
 */
package ky.mindshare.core;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

public class UTF8UniqueId implements Comparable
{
    private static final SecureRandom generator = new SecureRandom();
    /**
     * ISO-8859-1 maps each byte to exactly one char and back, so 20 bytes always give a 20-char
     * string.
     */
    private static final String CHARSET = "ISO-8859-1";
    
    public static final int ID_SIZE = 20;
    private static final int ID_GEN_SIZE = 15;    //this is the number of BYTES we need
                                                  // to generate the apporpriate size string

    private final String id;

    // ******************************************************************************
    // STATIC methods
    // ******************************************************************************

    private static String generateId()
    {
        // 15 random bytes encode to 20 base64 characters
        byte[] rand = new byte[ID_GEN_SIZE];
        generator.nextBytes(rand);

        // Base64 turns each 3 bytes into 4 chars, so 15 bytes give 20 chars with no '=' padding,
        // matching ID_SIZE.
        return safeEncode(asString(Base64.encodeBase64(rand)));
    }

    private static String asString(byte[] bytes)
    {
    	try {
			return new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    }
    
    private static byte[] toBytes(String str)
    {
    	try {
			return str.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    }
    
    @SuppressWarnings("unused")
	private static String base64Encode(String str)
    {
        return str;
    }

    private static String safeEncode(String str)
    {
		assert str != null;

        // After this the id holds only lowercase letters and digits.
        return str.replace('/', 'a').replace('+', 'z').toLowerCase();
    }
    
	//******************************************************************************
	//CONSTRUCTORS
	//******************************************************************************

    public UTF8UniqueId()
    {
        id = generateId();
    }

    public UTF8UniqueId(String id)
    {
		// These checks run only when assertions are enabled; otherwise a string of any length or
		// content is accepted and mapped.
		assert id.length() == ID_SIZE;
        assert Base64.isArrayByteBase64(toBytes(id));
        this.id = safeEncode(id);
    }

    public UTF8UniqueId(byte[] id)
    {
		assert id.length == ID_SIZE;
    	String idString = asString(id);
        assert Base64.isArrayByteBase64(toBytes(idString));
        this.id = safeEncode(idString);
    }

    // ********************************************************************************
    //   UTILITY METHODS
    // ********************************************************************************

    public String toString()
    {
        return id;
    }

    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof UTF8UniqueId)) {
            // For null or another type this falls back to Object identity, which gives false.
            return super.equals(other);
        } else {
            return compareTo(other) == 0;
        }
    }

    public int compareTo(Object other)
    {
        assert other instanceof UTF8UniqueId;

        UTF8UniqueId that = (UTF8UniqueId) other;

        // Stored ids are already lowercase, so ignoring case here gives the same order as a plain
        // comparison.
        return this.id.compareToIgnoreCase(that.id);
    }

    public int hashCode()
    {
        // Matches equals because both work on the same lowercase string.
        return id.hashCode();
    }
}
