/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.beepcore.beep.lib.Reply;

/** One channel of a session: MSGs sent here get their replies; MSGs received go to the handler. */
public class Channel {
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_CLOSED = 4;

    final int number;
    private final Session session;
    private final StartChannelListener listener;
    private final Map<Integer, Reply> replies = new ConcurrentHashMap<Integer, Reply>();
    private RequestHandler handler;
    private int nextMessage = 1;
    private volatile int state = STATE_ACTIVE;

    Channel(Session session, int number, StartChannelListener listener) {
        this.session = session;
        this.number = number;
        this.listener = listener;
    }

    public void sendMSG(OutputDataStream data, Reply reply) throws BEEPException {
        int message;
        synchronized (this) {
            message = nextMessage++;
        }
        replies.put(message, reply);
        try {
            if (state != STATE_ACTIVE) {
                throw new BEEPException("Channel is closed");
            }
            send(Message.MESSAGE_TYPE_MSG, message, data.getBytes());
        } catch (BEEPException e) {
            replies.remove(message);
            reply.abort();
            throw e;
        }
    }

    void send(int type, int message, byte[] data) throws BEEPException {
        session.send(type, number, message, data);
    }

    void receive(int type, int message, byte[] data) {
        if (type == Message.MESSAGE_TYPE_MSG) {
            if (handler != null) {
                handler.receiveMSG(new MessageMSG(this, message, data));
            }
            return;
        }
        Reply reply = type == Message.MESSAGE_TYPE_ANS ? replies.get(message) : replies.remove(message);
        if (reply != null) {
            reply.receive(new Message(this, type, message, data));
        }
    }

    /** The session ends: the profile closes its side, then every waiting reply is woken. */
    void end() {
        if (listener != null) {
            try {
                // In the library, a CloseChannelException from the profile refuses the close. Here
                // it is ignored and the channel closes anyway.
                listener.closeChannel(this);
            } catch (CloseChannelException e) {
            }
        }
        state = STATE_CLOSED;
        for (Iterator<Reply> i = replies.values().iterator(); i.hasNext();) {
            i.next().abort();
            i.remove();
        }
    }

    public int getState() {
        return state;
    }

    public Session getSession() {
        return session;
    }

    public void setRequestHandler(RequestHandler handler) {
        this.handler = handler;
    }
}
