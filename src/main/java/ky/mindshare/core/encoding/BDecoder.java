/*
 * Decodes bencoded bytes by recursion. decodeValue receives a value's first byte, already read by
 * its caller, and calls itself for list items and dictionary entries, while readUntil collects the
 * text of integers and string lengths. decode reads the first byte and casts the result to Map, so
 * a top level that is not a dictionary fails at that cast. Runtime failures, such as a bad cast or
 * an unparsable number, are rethrown as IOException.
 */
package ky.mindshare.core.encoding;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads one bencoded dictionary: byte strings come back as byte[], integers as Long, lists as
 * List and dictionaries as Map with String keys. Whatever follows the dictionary is not read.
 */
public class BDecoder
{
    public static Map decode(byte[] data) throws IOException
    {
        return decode(new ByteArrayInputStream(data));
    }

    public static Map decode(InputStream in) throws IOException
    {
        try {
            // A bad cast or a NumberFormatException is a RuntimeException and is wrapped below.
            // For example, "l1:ae" decodes to a List and fails this cast.
            return (Map) decodeValue(in, in.read());
        } catch (RuntimeException e) {
            throw new IOException("Malformed bencoded dictionary", e);
        }
    }

    public static String asString(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Object decodeValue(InputStream in, int c) throws IOException
    {
        if (c == 'i') {
            return Long.valueOf(readUntil(in, 'e'));
        } else if (c == 'l') {
            List list = new ArrayList();
            // End of stream reads as -1, which is not 'e', so it reaches decodeValue and is
            // refused there.
            while ((c = in.read()) != 'e') {
                list.add(decodeValue(in, c));
            }
            return list;
        } else if (c == 'd') {
            Map map = new TreeMap();
            while ((c = in.read()) != 'e') {
                // The key must decode to a byte string. A later duplicate key replaces the earlier
                // one.
                map.put(asString((byte[]) decodeValue(in, c)), decodeValue(in, in.read()));
            }
            return map;
        } else if (c >= '0' && c <= '9') {
            // The first digit has already been read, so it goes back in front of the rest: for
            // "12:" c is '1', readUntil returns "2", and the length is 12.
            byte[] bytes = new byte[Integer.parseInt((char) c + readUntil(in, ':'))];
            // readFully throws EOFException when fewer bytes remain, as for "5:abe".
            new DataInputStream(in).readFully(bytes);
            return bytes;
        }
        throw new IOException("Unexpected byte in bencoded data: " + c);
    }

    private static String readUntil(InputStream in, char end) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        for (int c = in.read(); c != end; c = in.read()) {
            if (c == -1) {
                throw new IOException("Bencoded data ended early");
            }
            buffer.append((char) c);
        }
        return buffer.toString();
    }
}
