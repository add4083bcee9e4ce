/*
 * Static helpers that carry BEEP sessions over JXTA sockets instead of TCP connections. Both sides
 * derive the same unicast pipe advertisement from the group ID and the listening peer's ID, so an
 * initiator needs only the remote PeerID to reach it. initiate opens a JxtaSocket to that pipe and
 * wraps it as a BEEP initiator session. listen reuses one server socket per advertisement from a
 * static table and wraps each accepted socket as a listener session. IOExceptions from JXTA are
 * rethrown as BEEPException.
 */
package ky.mindshare.core.beep;

import java.io.IOException;
import java.util.Hashtable;

import net.jxta.document.AdvertisementFactory;
import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.socket.JxtaServerSocket;
import net.jxta.socket.JxtaSocket;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.transport.tcp.TCPSession;

public class JxtaSessionCreator {
    private static final int DEFAULT_TABLE_SIZE = 4;
    /**
     * When true, the server socket in listen gets 0 as its last argument instead of 50.
     */
    private static final boolean ARE_SOCKETS_RELIABLE = true;
    private static final int JXTA_SOCKET_TIMEOUT = 30000;

    /**
     * Created lazily by listen and keyed by the advertisement's string form, so each group and
     * peer pair binds only one server socket.
     */
    private static Hashtable listenerSockets = null;

    public static PipeAdvertisement makePipeAdvertisment(PeerGroupID groupID,
            PeerID pid) {
        PipeAdvertisement pipeAdv = ( PipeAdvertisement )AdvertisementFactory.newAdvertisement(
                PipeAdvertisement.getAdvertisementType() );
        // The peer URI's bytes seed the pipe ID, so for the same group and peer every caller
        // computes the same pipe instead of a random one.
        byte[] pidBytes = pid.toURI().toString().getBytes();
        pipeAdv.setName( "pipe://" + pid.toURI() + "@" + groupID.toURI() + "/" );
        pipeAdv.setType( "JxtaUnicast" );
        pipeAdv.setPipeID( IDFactory.newPipeID( groupID, pidBytes ));
        return pipeAdv;
    }

    public static Session initiate(PeerGroup group,
            PeerID pid) throws BEEPException {
        // Uses a fresh empty registry and no preferred subprofile, and derives the remote pipe
        // from pid alone.
        return JxtaSessionCreator.initiate(group, pid,
                makePipeAdvertisment(group.getPeerGroupID(), pid),
                new ProfileRegistry(), null);
    }

    public static TCPSession initiate(PeerGroup group, PeerID pid,
            PipeAdvertisement advertisement,
            ProfileRegistry registry, String preferredSubprofileURI)
            throws BEEPException {
        JxtaSocket socket;

        try {
            if (registry == null) {
                registry = new ProfileRegistry();
            }

            // Waits at most JXTA_SOCKET_TIMEOUT, 30000 milliseconds, for the remote peer to
            // accept.
            socket = new JxtaSocket( group, pid, advertisement, JXTA_SOCKET_TIMEOUT );

            return TCPSession.createInitiator(socket, registry,
                    preferredSubprofileURI);
        } catch (IOException e) {
            throw new BEEPException(e);
        }
    }

    /**
     * Blocks in accept until one connection arrives and returns a session for that connection
     * only; later calls for the same advertisement reuse the cached server socket.
     */
    public static TCPSession listen(PeerGroup group,
            ProfileRegistry registry) throws BEEPException {
        JxtaSocket socket = null;
        
        JxtaServerSocket server = null;
        if ( listenerSockets == null ) {
            listenerSockets = new Hashtable( DEFAULT_TABLE_SIZE );
        }
        PipeAdvertisement pipeAdv =
            makePipeAdvertisment( group.getPeerGroupID(),
                    group.getPeerAdvertisement().getPeerID() );
        String groupName = pipeAdv.toString();

        server = ( JxtaServerSocket )listenerSockets.get( groupName );
        if ( server == null ) {
            try {
                // Backlog of 50 pending connections.
                server = new JxtaServerSocket( group, pipeAdv,
                        50, ARE_SOCKETS_RELIABLE ? 0 : 50 );
                listenerSockets.put( groupName, server );
            } catch ( Exception e ) {
                throw new BEEPException( e );
            }
        }
        try {
            socket = ( JxtaSocket )server.accept();
            socket.getInetAddress();
            return TCPSession.createListener(socket, registry);
        } catch (IOException e) {
            throw new BEEPException(e);
        }
    }
}
