/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

/** A received message: a MSG, or one of the replies to it. */
public class Message {
    public static final int MESSAGE_TYPE_MSG = 1;
    public static final int MESSAGE_TYPE_RPY = 2;
    public static final int MESSAGE_TYPE_ERR = 3;
    public static final int MESSAGE_TYPE_ANS = 4;
    public static final int MESSAGE_TYPE_NUL = 5;

    final Channel channel;
    final int number;
    private final int type;
    private final InputDataStream data;

    Message(Channel channel, int type, int number, byte[] data) {
        this.channel = channel;
        this.type = type;
        this.number = number;
        this.data = new InputDataStream(data);
    }

    public int getMessageType() {
        return type;
    }

    public InputDataStream getDataStream() {
        return data;
    }
}
