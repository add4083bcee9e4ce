/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.beepcore.beep.util.BufferSegment;

/** The payload of a received message; the stand-in receives it whole, as one segment. */
public class InputDataStream {
    private byte[] data;

    InputDataStream(byte[] data) {
        this.data = data;
    }

    /** Returns the payload once, then null: the message is complete. */
    public BufferSegment waitForNextSegment() throws InterruptedException {
        BufferSegment segment = data == null ? null : new BufferSegment(data);
        data = null;
        return segment;
    }

    public int available() {
        return data == null ? 0 : data.length;
    }

    public InputStream getInputStream() {
        InputStream in = new ByteArrayInputStream(data == null ? new byte[0] : data);
        data = null;
        return in;
    }
}
