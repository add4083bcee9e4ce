/*
 * Keeps one outgoing BEEP client session for each remote peer that the presence service reports,
 * and runs the listener thread that accepts sessions from other peers. start must run before any
 * presence event arrives, because it sets the group, the local peer ID and the listener, and it
 * registers this object with the presence service. Presence events then call connect or
 * disconnect, which update the openSessions table on the calling thread and hand the blocking open
 * or close to the inherited work queue. The same table is shared with the TreeFetchThread, and
 * stop tears everything down in reverse order.
 */
package ky.mindshare.core.beep;

import java.util.Hashtable;
import java.util.Iterator;

import ky.mindshare.core.Groupshare;
import ky.mindshare.core.beep.client.xfer.TreeFetchThread;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.services.MindshareService;
import ky.mindshare.net.group.services.presence.PeerPresenceListener;
import ky.mindshare.net.group.services.presence.PeerPresenceService;
import ky.mindshare.net.group.services.presence.SimplePresenceService;
import ky.mindshare.util.WorkQueue;

import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;

import org.apache.log4j.Logger;

public class BeepSessionCollection extends WorkQueue implements PeerPresenceListener, MindshareService {
    private static final Logger LOG = Logger.getLogger( BeepSessionCollection.class );

    public final static int PORT = 1337;
    /**
     * Maps PeerID to ClientSessionManager and is handed to the TreeFetchThread in start, so an
     * entry is visible there from the moment connect puts it, before its open has finished.
     */
    private Hashtable openSessions = new Hashtable();
    private PeerGroup group;
    private PeerPresenceService presence;
    private PeerID localPeerID;
    private SessionListner server;
    private Groupshare groupshare;
    private TreeFetchThread treeFetcher;

    public BeepSessionCollection( Groupshare groupshare ) {
        super( 3 );
        this.groupshare = groupshare;
    }

    public void start( MindshareGroup groupBundle ) {
        LOG.debug( "BEEP Connector service starting..." );
        group = groupBundle.getPeerGroupManager().getGroup();
        // The presence service is looked up by name and cast, and its events are what drive
        // connect and disconnect.
        presence = ( (SimplePresenceService)groupBundle.getService( "SimplePresenceService" ) ).getService();
        presence.addListener( this );
        // Cached so that presence events about this peer itself are ignored in peerAdded and
        // peerUpdated.
        localPeerID = presence.getPeerID();
        server = new SessionListner( group, groupshare.getTreeSet() );
        treeFetcher = new TreeFetchThread( groupshare.getTreeSet(), openSessions);
        server.start();
    }

    public void stop() {
        // The fetcher stops first and the listener stops accepting next; the client sessions are
        // then closed on this thread, not on the work queue, before the table is cleared.
        treeFetcher.close();
        server.close();
        server = null;
        LOG.debug( "Closing " + openSessions.size() + " sessions" );
        Iterator iterator = openSessions.values().iterator();
        while ( iterator.hasNext() ) {
            ClientSessionManager manager = ( ClientSessionManager )iterator.next();
            manager.close();
        }
        openSessions.clear();
        presence.removeListener( this );
        presence = null;
        LOG.debug( "BEEP Connector service stopped..." );
    }

    /**
     * Any existing entry that has not failed makes this a no-op, so repeated add or update events
     * never stack sessions for one peer. For example, if an earlier open threw BEEPException, the
     * state is FAILED, so the entry is dropped and a fresh manager is queued.
     */
    private void connect( final PeerID pid ) {
        ClientSessionManager client = ( ClientSessionManager )openSessions.get( pid );
        if ( client != null  ) {
            if ( client.isFailed() ) {
                openSessions.remove( pid );
            } else {
                return;
            }
        }
        LOG.debug( "Opening Session with peer: " + pid.toString() );
        final ClientSessionManager newClient = new ClientSessionManager( group, pid, groupshare.getTreeSet() );
        // The entry goes into the table before its open is queued, so a peerRemoved that arrives
        // in between still finds it; if that close runs first, open sees the CLOSING state and
        // returns.
        openSessions.put( pid, newClient );
        execute( new Runnable() {
            public void run() {
                newClient.open();
            }
        } );
    }

    private void disconnect( final PeerID pid ) {
        // The entry is removed at once, so a later connect for the same peer builds a new manager
        // while the old one closes on the work queue.
        final ClientSessionManager client = ( ClientSessionManager )openSessions.remove( pid );
        execute( new Runnable() {
            public void run() {
                if ( client != null ) {
                    LOG.debug( "Remote peer left or timed out, closing session: " + pid.toString() );
                    client.close();
                }
            }
        } );
    }

    public void peerAdded( PeerID pid, byte[] pipeAdvertBytes ) {
        if ( !localPeerID.equals( pid ) ) {
            connect( pid );
        }
    }

    public void peerUpdated( PeerID pid, byte[] pipeAdvertBytes ) {
        if ( !localPeerID.equals( pid ) ) {
            connect( pid );
        }
    }

    public void peerRemoved( PeerID pid ) {
        // Peers with no entry are ignored; the local peer never gets one, because peerAdded and
        // peerUpdated skip it.
        if ( openSessions.containsKey( pid ) ) {
            disconnect( pid );
        }
    }
}
