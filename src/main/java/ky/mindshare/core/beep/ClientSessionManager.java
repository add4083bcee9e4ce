/*
 * Owns one outgoing BEEP session to a single peer, together with the client helpers bound to that
 * session: a keep-alive pinger, a data-transfer client and an availability client. open moves the
 * state from OPENING to OPEN or FAILED, and close moves it to CLOSING and then to CLOSED or
 * FAILED. Both methods are synchronized, so a close queued while an open is running waits for it
 * to finish. BeepSessionCollection reads isFailed to decide whether to replace this manager.
 */
package ky.mindshare.core.beep;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.beep.client.availability.AvailabilityClient;
import ky.mindshare.core.beep.client.echo.EchoKeepAlive;
import ky.mindshare.core.beep.client.xfer.DataTransferClient;

import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Session;

public class ClientSessionManager {
    private static final Logger LOG = Logger.getLogger( ClientSessionManager.class );

    public static final int STATE_OPENING = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_CLOSED = 3;
    public static final int STATE_FAILED = 4;
    
    private Session session;
    private EchoKeepAlive pinger;
    private AvailabilityClient avClient;
    private PeerGroup group;
    private PeerID connectTo;
    private AvailableTreeSet treeSet;
    private DataTransferClient dataClient;
    
    /**
     * CLOSED until open runs; getState and isFailed read this field without taking the lock.
     */
    private int state = STATE_CLOSED;

    public ClientSessionManager( PeerGroup group,
            PeerID connectTo, AvailableTreeSet treeSet) {
        this.group = group;
        this.connectTo = connectTo;
        this.treeSet = treeSet;
    }

    public synchronized void open() {
        // closed before it could open: the peer has already left
        if ( state == STATE_CLOSING ) return;
        state = STATE_OPENING;
        try {
            // Blocks until the JXTA socket connects or its timeout expires; any failure arrives as
            // BEEPException, leaving the helpers null.
            session = JxtaSessionCreator.initiate( group, connectTo );
            pinger = new EchoKeepAlive( session );
            // before the availability client, whose first answers already wake the tree fetcher
            dataClient = new DataTransferClient( session, connectTo, treeSet);
            avClient = new AvailabilityClient( session, connectTo, treeSet );
            state = STATE_OPEN;
        } catch ( BEEPException e ) {
            state = STATE_FAILED;
            LOG.error( "Connecting Client Session failed to peer: " + connectTo.toURI(), e );
        }
    }

    /**
     * CLOSING is set even when no session exists, and with a null session the state stays CLOSING,
     * which is what makes a later open return early.
     */
    public synchronized void close() {
        state = STATE_CLOSING;
        try {
            if ( session != null ) {
                session.close();
                state = STATE_CLOSED;
                LOG.debug( "session closed" );
            } else {
                LOG.debug( "session already closed" );
            }
        } catch ( BEEPException e ) {
            state = STATE_FAILED;
            LOG.error( "Failed to close session cleanly", e );
        }
    }

    public int getState() {
        return state;
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    /**
     * Null until an open has succeeded at least as far as creating the data-transfer client.
     */
    public DataTransferClient getDataTransferClient() {
        return dataClient;
    }
}
