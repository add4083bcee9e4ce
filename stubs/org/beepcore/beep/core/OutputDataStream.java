/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.io.ByteArrayOutputStream;

import org.beepcore.beep.util.BufferSegment;

/** The payload of a message being sent; the stand-in sends it whole once it is complete. */
public class OutputDataStream {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private boolean complete = false;

    public void add(BufferSegment segment) {
        data.writeBytes(segment.getData());
    }

    public void setComplete() {
        complete = true;
    }

    byte[] getBytes() throws BEEPException {
        if (!complete) {
            throw new BEEPException("Data stream is not complete");
        }
        return data.toByteArray();
    }
}
