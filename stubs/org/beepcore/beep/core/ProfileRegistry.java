/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The profiles a session offers, by URI. */
public class ProfileRegistry {
    private final Map<String, StartChannelListener> listeners = new ConcurrentHashMap<String, StartChannelListener>();

    /** The third argument, tuning properties in the library, is not used by the stand-in. */
    public void addStartChannelListener(String uri, StartChannelListener listener, Object tuning) {
        listeners.put(uri, listener);
    }

    StartChannelListener getStartChannelListener(String uri) {
        return listeners.get(uri);
    }
}
