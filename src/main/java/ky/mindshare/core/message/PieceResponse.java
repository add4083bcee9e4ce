/*
 * Carries the bytes of one piece back to a requester, together with the URI, version and index
 * that identify it. Both constructors keep the data array as given, and bEncode puts that same
 * array into the dictionary.
 */
package ky.mindshare.core.message;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.encoding.BDecoder;

public class PieceResponse implements BEncodeableMessage {

	public static final int MSG_ID = 6;

    private static final String URI_FIELD = "uri";
    private static final String VERSION_FIELD = "ver";
    private static final String INDEX_FIELD = "index";
    private static final String DATA_FIELD = "data";

    private final MindshareURI uri;
	
	private final int version;
    private final long index;
    /**
     * The array is stored by reference, so changes the caller makes after construction show up in
     * the encoded message.
     */
    private final byte[] data;

	public PieceResponse(final MindshareURI uri, final int version, final long index, final byte[] data) {
		this.uri = uri;
		this.version = version;
		this.index = index;
		this.data = data;
	}

	public PieceResponse(final Map map) throws Exception {
        this.uri = new MindshareURI(new URI(BDecoder.asString((byte[])map.get(URI_FIELD))));
        this.version = ((Long) map.get(VERSION_FIELD)).intValue();
		this.index = (Long) map.get(INDEX_FIELD);
		// The piece bytes are taken straight from the decoded map; a missing "data" key leaves
		// this field null.
		this.data = (byte[]) map.get(DATA_FIELD);
	}
	
	public TreeMap bEncode() {
		final TreeMap map = new TreeMap();
		
        map.put(URI_FIELD, uri.toString());
        map.put(VERSION_FIELD, new Long(version));
		map.put(INDEX_FIELD, new Long(index));
		map.put(DATA_FIELD, data);
		
		return map;
	}

	public byte getMessageType() {
		return MSG_ID;
	}

}
