/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.nio.charset.StandardCharsets;

import org.beepcore.beep.util.BufferSegment;

/** A complete payload holding one string. */
public class StringOutputDataStream extends OutputDataStream {
    public StringOutputDataStream(String data) {
        add(new BufferSegment(data.getBytes(StandardCharsets.UTF_8)));
        setComplete();
    }
}
