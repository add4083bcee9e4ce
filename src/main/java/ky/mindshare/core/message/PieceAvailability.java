/*
 * Announces that one piece of a shared URI at a given version is available, identified by the
 * piece's index. It is built either from values or from a decoded dictionary, and bEncode writes
 * the same three keys back, so the map constructor reads exactly what bEncode produced.
 */
package ky.mindshare.core.message;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.encoding.BDecoder;

public class PieceAvailability implements BEncodeableMessage {

    public static final int MSG_ID = 2;

    private static final String URI_FIELD = "uri";
    private static final String VERSION_FIELD = "ver";
    private static final String INDEX_FIELD = "index";

    private final MindshareURI uri;
    private final int version;
    private final int index;

    public PieceAvailability(final MindshareURI uri, final int version,
            final int index) {
        this.uri = uri;
        this.version = version;
        this.index = index;
    }

    public PieceAvailability(final Map map) throws Exception {
        // The URI arrives as a byte string and is turned into text and then into a URI; a
        // malformed value throws URISyntaxException.
        uri = new MindshareURI(new URI(BDecoder.asString((byte[]) map
                .get(URI_FIELD))));
        // Bencoded integers come back as Long; intValue keeps only the low 32 bits, and a missing
        // key throws NullPointerException.
        version = ((Long) map.get(VERSION_FIELD)).intValue();
        index = ((Long) map.get(INDEX_FIELD)).intValue();
    }

    public TreeMap bEncode() {
        final TreeMap map = new TreeMap();

        // The URI is written in its string form under "uri" and read back as bytes by the map
        // constructor.
        map.put(URI_FIELD, uri.toString());
        map.put(VERSION_FIELD, new Long(version));
        map.put(INDEX_FIELD, new Long(index));

        return map;
    }

    public byte getMessageType() {
        return MSG_ID;
    }

    public int getIndex() {
        return index;
    }

    public MindshareURI getUri() {
        return uri;
    }

    public int getVersion() {
        return version;
    }
}
