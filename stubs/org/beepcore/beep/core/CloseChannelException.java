/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

public class CloseChannelException extends BEEPException {
    public CloseChannelException(String message) {
        super(message);
    }
}
