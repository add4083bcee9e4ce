/*
 * Encodes a Map and all it holds by recursion. encodeValue first turns a String into its UTF-8
 * bytes, then writes byte strings, integers, lists and dictionaries. Any other type, null
 * included, gets an IOException. Dictionary keys also pass through encodeValue, so String keys
 * come out as byte strings.
 */
package ky.mindshare.core.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes bencoded data: strings and byte arrays as byte strings, Integer and Long as integers,
 * lists, and dictionaries with their keys in sorted order.
 */
public class BEncoder
{
    public static byte[] encode(Map map) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(map, out);
        return out.toByteArray();
    }

    public static void encode(Map map, OutputStream out) throws IOException
    {
        encodeValue(map, out);
    }

    private static void encodeValue(Object value, OutputStream out) throws IOException
    {
        if (value instanceof String) {
            value = ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.write((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
        } else if (value instanceof Integer || value instanceof Long) {
            // Writes the decimal form, so Integer.valueOf(-7) gives "i-7e".
            out.write(("i" + value + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof List) {
            out.write('l');
            for (Iterator i = ((List) value).iterator(); i.hasNext();) {
                encodeValue(i.next(), out);
            }
            out.write('e');
        } else if (value instanceof Map) {
            out.write('d');
            // Copying into a TreeMap sorts the keys by natural order, whatever the given map's
            // order, so the keys must be mutually comparable.
            for (Iterator i = new TreeMap((Map) value).entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                encodeValue(entry.getKey(), out);
                encodeValue(entry.getValue(), out);
            }
            out.write('e');
        } else {
            throw new IOException("Cannot bencode " + value);
        }
    }
}
