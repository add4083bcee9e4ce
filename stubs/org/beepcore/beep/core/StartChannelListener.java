/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

/** A profile's side of a session: told when the other side starts or a session ends a channel. */
public interface StartChannelListener {
    boolean advertiseProfile(Session session) throws BEEPException;

    void startChannel(Channel channel, String encoding, String data) throws StartChannelException;

    void closeChannel(Channel channel) throws CloseChannelException;
}
