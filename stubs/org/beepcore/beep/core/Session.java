/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.beepcore.beep.lib.Reply;

/**
 * Channels over one connected socket. Each frame is a type byte, the channel and message
 * numbers, and a length-prefixed payload. Besides the message types, the session's own frames ask
 * the other side to start a channel on a profile, answer that request (a refusal carries its
 * reply code as the message number), and close the session. A reader thread hands each frame to
 * its channel.
 */
public class Session {
    /**
     * Unlike a library session, this stub exchanges no greeting and has no management channel 0.
     * Its binary frames cannot talk to a real BEEP peer.
     */
    public static final int SESSION_STATE_ACTIVE = 2;
    public static final int SESSION_STATE_CLOSED = 4;

    private static final int START = 6;
    private static final int START_OK = 7;
    private static final int START_ERR = 8;
    private static final int CLOSE = 9;
    /** The reply code for a profile that the other side does not offer. */
    private static final int NO_PROFILE = 550;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final ProfileRegistry registry;
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
    private final Map<Integer, Reply> starting = new ConcurrentHashMap<Integer, Reply>();
    private int nextChannel;
    private boolean ended = false;
    private volatile int state = SESSION_STATE_ACTIVE;

    protected Session(Socket socket, ProfileRegistry registry, boolean initiator) throws BEEPException {
        try {
            in = new DataInputStream(new BufferedInputStream(new FilterInputStream(socket.getInputStream()) {
                // a read that times out is waited on again: only the end of the socket ends the session
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    while (true) {
                        try {
                            return super.read(buffer, offset, length);
                        } catch (SocketTimeoutException e) {
                        }
                    }
                }
            }));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            throw new BEEPException(e);
        }
        this.socket = socket;
        this.registry = registry;
        // as in BEEP, the initiator numbers its channels odd and the listener even
        nextChannel = initiator ? 1 : 2;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read();
            }
        }, "BEEP session");
        reader.setDaemon(true);
        reader.start();
    }

    /** Asks the other side for a channel on the profile; a profile it lacks gives a BEEPError. */
    public Channel startChannel(String profileUri) throws BEEPException {
        Channel channel;
        synchronized (this) {
            channel = new Channel(this, nextChannel, null);
            nextChannel += 2;
        }
        Reply reply = new Reply();
        channels.put(channel.number, channel);
        starting.put(channel.number, reply);
        try {
            send(START, channel.number, 0, profileUri.getBytes(StandardCharsets.UTF_8));
            Message answer = reply.getNextReply();
            if (answer.getMessageType() != START_OK) {
                throw new BEEPError(answer.number);
            }
            return channel;
        } catch (BEEPException e) {
            channels.remove(channel.number);
            throw e;
        } finally {
            starting.remove(channel.number);
        }
    }

    public void close() throws BEEPException {
        try {
            send(CLOSE, 0, 0, new byte[0]);
        } finally {
            end();
        }
    }

    public void terminate(String reason) {
        end();
    }

    public int getState() {
        return state;
    }

    void send(int type, int channel, int message, byte[] data) throws BEEPException {
        synchronized (out) {
            if (state != SESSION_STATE_ACTIVE) {
                throw new BEEPException("Session is closed");
            }
            try {
                out.writeByte(type);
                out.writeInt(channel);
                out.writeInt(message);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                throw new BEEPException(e);
            }
        }
    }

    private void read() {
        try {
            for (int type = in.read(); type != CLOSE && type != -1; type = in.read()) {
                int channel = in.readInt();
                int message = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == START) {
                    startRequested(channel, new String(data, StandardCharsets.UTF_8));
                } else if (type == START_OK || type == START_ERR) {
                    Reply reply = starting.get(channel);
                    if (reply != null) {
                        reply.receive(new Message(null, type, message, data));
                    }
                } else if (channels.containsKey(channel)) {
                    channels.get(channel).receive(type, message, data);
                }
            }
        } catch (IOException e) {
            // the socket closed under the reader
        }
        end();
    }

    private void startRequested(int number, String profileUri) {
        StartChannelListener listener = registry.getStartChannelListener(profileUri);
        int code = NO_PROFILE;
        if (listener != null) {
            Channel channel = new Channel(this, number, listener);
            channels.put(number, channel);
            try {
                listener.startChannel(channel, null, null);
                send(START_OK, number, 0, new byte[0]);
                return;
            } catch (BEEPException e) {
                channels.remove(number);
                code = e instanceof BEEPError ? ((BEEPError) e).getCode() : NO_PROFILE;
            }
        }
        try {
            send(START_ERR, number, code, new byte[0]);
        } catch (BEEPException e) {
            end();
        }
    }

    /** Ends the session once: each channel closes, the socket closes, and all waiting replies wake. */
    private void end() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        for (Channel channel : channels.values()) {
            channel.end();
        }
        state = SESSION_STATE_CLOSED;
        try {
            socket.close();
        } catch (IOException e) {
        }
        for (Reply reply : starting.values()) {
            reply.abort();
        }
    }
}
