/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.nio.charset.StandardCharsets;

/** A received MSG, answered with one RPY or ERR, or with ANS replies ended by NUL. */
public class MessageMSG extends Message {
    MessageMSG(Channel channel, int number, byte[] data) {
        super(channel, MESSAGE_TYPE_MSG, number, data);
    }

    public void sendRPY(OutputDataStream data) throws BEEPException {
        channel.send(MESSAGE_TYPE_RPY, number, data.getBytes());
    }

    public void sendERR(BEEPError error) throws BEEPException {
        // The ERR payload is only the reply code in ASCII digits, not the BEEP error element the
        // library sends.
        channel.send(MESSAGE_TYPE_ERR, number, String.valueOf(error.getCode()).getBytes(StandardCharsets.US_ASCII));
    }

    public void sendANS(OutputDataStream data) throws BEEPException {
        channel.send(MESSAGE_TYPE_ANS, number, data.getBytes());
    }

    public void sendNUL() throws BEEPException {
        channel.send(MESSAGE_TYPE_NUL, number, new byte[0]);
    }
}
