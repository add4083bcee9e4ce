/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

/** An error reply of the other side, with its BEEP reply code. */
public class BEEPError extends BEEPException {
    private final int code;

    public BEEPError(int code) {
        super("BEEP error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
