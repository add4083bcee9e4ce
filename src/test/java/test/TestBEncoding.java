/*
 * Encodes a nested map with BEncoder, pads the output, and decodes it with BDecoder to check each
 * value comes back. It also checks that malformed input fails with IOException and no other
 * exception.
 */
package test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.TestCase;

import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

public class TestBEncoding extends TestCase
{
	public void testRoundTripIgnoresPadding() throws IOException
	{
		Map inner = new TreeMap();
		inner.put("n", Integer.valueOf(-7));
		Map map = new TreeMap();
		map.put("name", "m\u00e4");
		map.put("bytes", new byte[] { 0, (byte) 255 });
		// 1L << 40 lies outside the int range, so this size must travel as a Long.
		map.put("size", Long.valueOf(1L << 40));
		map.put("list", Arrays.asList(new Object[] { "a", inner }));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Sorted keys put "bytes" first, and its value is two bytes long.
		BEncoder.encode(map, out);
		// keys are written in sorted order
		assertTrue(new String(out.toByteArray(), "ISO-8859-1").startsWith("d5:bytes2:"));
		// a datagram buffer is padded after the dictionary
		out.write(new byte[100]);

		// The trailing zero bytes are never read, because decoding stops at the dictionary's
		// closing 'e'.
		Map decoded = BDecoder.decode(out.toByteArray());
		assertEquals("m\u00e4", BDecoder.asString((byte[]) decoded.get("name")));
		assertTrue(Arrays.equals(new byte[] { 0, (byte) 255 }, (byte[]) decoded.get("bytes")));
		assertEquals(Long.valueOf(1L << 40), decoded.get("size"));
		List list = (List) decoded.get("list");
		assertEquals("a", BDecoder.asString((byte[]) list.get(0)));
		// The Integer -7 comes back as a Long.
		assertEquals(Long.valueOf(-7), ((Map) list.get(1)).get("n"));
	}

	public void testMalformedDataIsAnIOException()
	{
		// Each case fails in its own way: "" gives -1 as the first byte, "d4:name" ends before its
		// value, "d4:namei12" ends inside an integer, "l1:ae" is a list, and "d1:x5:abe" holds
		// three of its five bytes.
		String[] bad = { "", "d4:name", "d4:namei12", "l1:ae", "d1:x5:abe" };
		for (int i = 0; i < bad.length; i++) {
			try {
				BDecoder.decode(bad[i].getBytes());
				fail("decoded '" + bad[i] + "'");
			} catch (IOException expected) {
			}
		}
	}
}
