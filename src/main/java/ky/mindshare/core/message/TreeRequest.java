/*
 * Asks a peer for the tree of a shared URI at a given version, encoded as just the "uri" and "ver"
 * keys. The map constructor reads back exactly what bEncode writes.
 */
package ky.mindshare.core.message;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.encoding.BDecoder;

public class TreeRequest implements BEncodeableMessage {

    public static final int MSG_ID = 3;

    private static final String URI_FIELD = "uri";
    private static final String VERSION_FIELD = "ver";

    private final MindshareURI uri;
    private final int version;

    public TreeRequest(final MindshareURI uri, final int version) {
        this.uri = uri;
        this.version = version;
    }

    public TreeRequest(final Map map) throws Exception {
        this.uri = new MindshareURI(new URI(BDecoder.asString((byte[]) map
                .get(URI_FIELD))));
        // A missing "ver" key throws NullPointerException, and values beyond int range keep only
        // their low 32 bits.
        this.version = ((Long) map.get(VERSION_FIELD)).intValue();
    }

    public TreeMap bEncode() {
        final TreeMap map = new TreeMap();

        map.put(URI_FIELD, uri.toString());
        map.put(VERSION_FIELD, new Long(version));

        return map;
    }

    public byte getMessageType() {
        return MSG_ID;
    }

    /**
     * The getter is spelled getURI here but getUri in the other message classes.
     */
    public MindshareURI getURI() {
        return uri;
    }

    public int getVersion() {
        return version;
    }

}
