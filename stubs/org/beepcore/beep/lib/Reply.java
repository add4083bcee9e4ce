/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.lib;

import java.util.LinkedList;

import org.beepcore.beep.core.BEEPInterruptedException;
import org.beepcore.beep.core.Message;

/** Collects the replies to one MSG, in the order they arrive. */
public class Reply {
    private final LinkedList<Message> replies = new LinkedList<Message>();
    private boolean complete = false;

    /** Waits for the next reply; false once RPY or ERR was taken, NUL came, or the session ended. */
    public synchronized boolean hasNext() throws BEEPInterruptedException {
        while (replies.isEmpty() && !complete) {
            waitForReply();
        }
        return !replies.isEmpty();
    }

    public synchronized Message getNextReply() throws BEEPInterruptedException {
        while (replies.isEmpty()) {
            if (complete) {
                throw new BEEPInterruptedException("No further reply");
            }
            waitForReply();
        }
        return replies.removeFirst();
    }

    private void waitForReply() throws BEEPInterruptedException {
        try {
            wait();
        } catch (InterruptedException e) {
            throw new BEEPInterruptedException("Interrupted while waiting for a reply");
        }
    }

    /** Called by the session for each reply; every type but ANS ends the replies, and NUL is not handed on. */
    public synchronized void receive(Message reply) {
        if (reply.getMessageType() != Message.MESSAGE_TYPE_NUL) {
            replies.add(reply);
        }
        if (reply.getMessageType() != Message.MESSAGE_TYPE_ANS) {
            complete = true;
        }
        notifyAll();
    }

    /** Called by the session when no reply can come any more. */
    public synchronized void abort() {
        complete = true;
        notifyAll();
    }
}
