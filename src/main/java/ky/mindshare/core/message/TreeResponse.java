/*
 * Sends a whole tree to a peer as an already bencoded byte array plus its URI. The bytes are only
 * decoded when getTree is called, not when the message itself is decoded.
 */
package ky.mindshare.core.message;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.encoding.BDecoder;

public class TreeResponse implements BEncodeableMessage {

	public static final int MSG_ID = 4;

    private static final String URI_FIELD = "uri";
    private static final String DATA_FIELD = "data";

    private final MindshareURI uri;
	private final byte[] data;
	
	public TreeResponse(final MindshareURI uri, final byte[] tree) {
		this.uri = uri;
		this.data = tree;
	}
	
	public TreeResponse(final Map map) throws Exception {
        this.uri = new MindshareURI(new URI(BDecoder.asString((byte[])map.get(URI_FIELD))));
		this.data = (byte[])map.get(DATA_FIELD);
	}
	
	public TreeMap bEncode() {
		final TreeMap map = new TreeMap();
		
        map.put(URI_FIELD, uri.toString());
		map.put(DATA_FIELD, data);

		return map;
	}

	public byte getMessageType() {
		return MSG_ID;
	}

	public ShareableTree getTree() throws IOException {
		// Every call decodes the bytes again and builds a new ShareableTree; malformed data
		// surfaces as IOException.
		return new ShareableTree(BDecoder.decode(data));
	}
}
