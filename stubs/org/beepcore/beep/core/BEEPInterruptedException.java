/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

/** Thrown to whoever waits for a reply that the end of the session will never bring. */
public class BEEPInterruptedException extends BEEPException {
    public BEEPInterruptedException(String message) {
        super(message);
    }
}
