/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.transport.tcp;

import java.net.Socket;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;

/** A session over a connected socket, as the side that connected or the side that accepted. */
public class TCPSession extends Session {
    private TCPSession(Socket socket, ProfileRegistry registry, boolean initiator) throws BEEPException {
        super(socket, registry, initiator);
    }

    public static TCPSession createInitiator(Socket socket, ProfileRegistry registry, String preferredSubprofile)
            throws BEEPException {
        return new TCPSession(socket, registry, true);
    }

    public static TCPSession createListener(Socket socket, ProfileRegistry registry) throws BEEPException {
        return new TCPSession(socket, registry, false);
    }
}
