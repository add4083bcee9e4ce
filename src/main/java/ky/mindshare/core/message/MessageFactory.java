/*
 * Frames messages for the wire as one leading type byte followed by the message's bencoded
 * dictionary. Encoding writes getMessageType() and then the encoded map. Decoding reads the byte
 * back and hands the remaining dictionary to the map constructor of the class whose MSG_ID
 * matches. The two methods are symmetric, so a new message class needs a distinct MSG_ID and its
 * own case in the decode switch.
 */
package ky.mindshare.core.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

import org.apache.log4j.Logger;

public class MessageFactory {

    private static final Logger LOG = Logger
            .getLogger(MessageFactory.class);

    public static BEncodeableMessage decodeMessage(final byte[] array)
            throws Exception {
        assert array != null;
        // A valid frame needs the type byte plus at least one byte of dictionary; these asserts
        // only run when assertions are enabled.
        assert array.length > 1;

        final ByteArrayInputStream inputStream = new ByteArrayInputStream(array);
        // read() yields the first byte as 0..255; for example, a frame starting with byte 4
        // becomes a TreeResponse.
        final int type = inputStream.read();
        final Map map = BDecoder.decode(inputStream);

        switch (type) {
        case TreeAvailability.MSG_ID:
            return new TreeAvailability(map);
        case PieceAvailability.MSG_ID:
            return new PieceAvailability(map);
        case TreeRequest.MSG_ID:
            return new TreeRequest(map);
        case TreeResponse.MSG_ID:
            return new TreeResponse(map);
        case PieceRequest.MSG_ID:
            return new PieceRequest(map);
        case PieceResponse.MSG_ID:
            return new PieceResponse(map);
        default:
            // Any type byte without a case, such as 0 or 7, fails here after the dictionary has
            // already been decoded.
            throw new Exception("Error Decoding Message: Unknown type " + type);
        }
    }

    public static byte[] encodeMessage(final BEncodeableMessage message)
            throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Only the low eight bits of the type are written, which covers all six IDs from 1 to 6.
        outputStream.write(message.getMessageType());

        BEncoder.encode(message.bEncode(), outputStream);

        return outputStream.toByteArray();
    }
}
