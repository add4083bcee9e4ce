/*
 * Marks a bencodeable value that also carries a one-byte message type.
 */
package ky.mindshare.core.message;

import ky.mindshare.core.encoding.BEncodeable;

public interface BEncodeableMessage extends BEncodeable {
    public byte getMessageType();
}
