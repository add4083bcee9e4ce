package ky.mindshare.core.encoding;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Classes that implement this interface can be encoded with the BEncoder.
 */
public interface BEncodeable
{
    /**
     * Returns the fields to encode, keyed so TreeMap keeps them sorted.
     */
    public TreeMap bEncode() throws IOException;
}
