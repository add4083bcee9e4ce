/*
 * Announces which parts of a tree a peer holds for a URI and version, as an opaque bit field that
 * is passed through uninterpreted. After a message is received, the sending peer can be attached
 * with setSource. That source is not part of the encoded dictionary, so it never crosses the wire.
 */
package ky.mindshare.core.message;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.encoding.BDecoder;

import net.jxta.peer.PeerID;

public class TreeAvailability implements BEncodeableMessage {
    public static final int MSG_ID = 1;

    private static final String URI_FIELD = "uri";
    private static final String VERSION_FIELD = "ver";
    private static final String AVAILABILITY_FIELD = "bits";

    private final MindshareURI uri;
    private final int version;

    /**
     * The bits are kept exactly as given or decoded; this class never reads or checks them.
     */
    private final byte[] bitField;
    /**
     * This field is neither final nor encoded, so every newly decoded message starts with a null
     * source.
     */
    private PeerID source;

    public TreeAvailability(final MindshareURI uri, final int version,
            final byte[] bitField) {
        this.uri = uri;
        this.version = version;
        this.bitField = bitField;

    }

    public TreeAvailability(final Map map) throws Exception {
        this.uri = new MindshareURI(new URI(BDecoder.asString((byte[]) map
                .get(URI_FIELD))));
        this.version = ((Long) map.get(VERSION_FIELD)).intValue();
        this.bitField = (byte[]) map.get(AVAILABILITY_FIELD);
    }

    public TreeMap bEncode() {
        final TreeMap map = new TreeMap();

        map.put(URI_FIELD, uri.toString());
        map.put(VERSION_FIELD, new Long(version));
        map.put(AVAILABILITY_FIELD, bitField);

        return map;
    }

    public final byte getMessageType() {
        return MSG_ID;
    }

    public final byte[] getBitField() {
        return bitField;
    }

    public final MindshareURI getUri() {
        return uri;
    }

    public final int getVersion() {
        return version;
    }

    public PeerID getSource() {
        return source;
    }

    public void setSource(final PeerID source) {
        // The source can be set once: the first call with a non-null peer wins, while a call
        // passing null leaves the field open for a later one.
        if (this.source == null)
            this.source = source;
    }
}
