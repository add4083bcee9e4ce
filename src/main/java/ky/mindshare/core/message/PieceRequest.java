/*
 * Asks a peer for one piece of a shared URI at a given version. Unlike PieceAvailability, it holds
 * the index as a long.
 */
package ky.mindshare.core.message;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.encoding.BDecoder;

public class PieceRequest implements BEncodeableMessage {

    public static final int MSG_ID = 5;

    private static final String URI_FIELD = "uri";
    private static final String VERSION_FIELD = "ver";
    /**
     * This key is "piece-idx", whereas the other piece messages use "index", so their dictionaries
     * are not interchangeable.
     */
    private static final String INDEX_FIELD = "piece-idx";

    private final MindshareURI uri;

    private final int version;
    private final long index;

    public PieceRequest(final MindshareURI uri, final int version,
            final long index) {
        this.uri = uri;
        this.version = version;
        this.index = index;
    }

    public PieceRequest(final Map map) throws Exception {
        this.uri = new MindshareURI(new URI(BDecoder.asString((byte[]) map
                .get(URI_FIELD))));
        this.version = ((Long) map.get(VERSION_FIELD)).intValue();
        // The Long is auto-unboxed, so a missing "piece-idx" key throws NullPointerException.
        this.index = (Long) map.get(INDEX_FIELD);
    }

    public TreeMap bEncode() {
        final TreeMap map = new TreeMap();

        map.put(URI_FIELD, uri.toString());
        map.put(VERSION_FIELD, new Long(version));
        map.put(INDEX_FIELD, new Long(index));

        return map;
    }

    public byte getMessageType() {
        return MSG_ID;
    }

}
