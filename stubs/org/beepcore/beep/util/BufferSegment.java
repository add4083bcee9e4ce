/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.util;

public class BufferSegment {
    private final byte[] data;

    public BufferSegment(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
