/*
 * Builds three ShareableFile instances for one URI with the same size and second numeric value,
 * differing only in hash, as fixtures for comparing files by content hash. a and b get hashes
 * decoded from identical hex text, while c gets a different one.
 */
package test;

import junit.framework.TestCase;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.UTF8UniqueId;

import org.apache.commons.codec.binary.Hex;

public class TestShareableFile extends TestCase
{
	UTF8UniqueId user = new UTF8UniqueId();
	UTF8UniqueId group = new UTF8UniqueId();
	
	byte[] hashA;
	byte[] hashB;
	byte[] hashC;
	
	ShareableFile a;
	ShareableFile b;
	ShareableFile c;

	protected void setUp() throws Exception
	{
		super.setUp();
		hashA = 	Hex.decodeHex("0123456789ABCDEF0123456789ABCDEF".toCharArray());
		// hashB is a separate array holding the same bytes as hashA, so any equality between a and
		// b cannot come from sharing one array.
		hashB = 	Hex.decodeHex("0123456789ABCDEF0123456789ABCDEF".toCharArray());
		hashC = 	Hex.decodeHex("01234567890000000000000000000000".toCharArray());
		
		MindshareURI uri = new MindshareURI(user, group, "/File.test");
		a = new ShareableFile(uri, 100L, 0L, hashA);
		b = new ShareableFile(uri, 100L, 0L, hashB);
		c = new ShareableFile(uri, 100L, 0L, hashC);
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

}
