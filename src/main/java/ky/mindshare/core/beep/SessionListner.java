/*
 * Background thread that accepts incoming BEEP sessions on this peer's own pipe, the same pipe
 * that JxtaSessionCreator.initiate dials from other peers. The constructor builds one profile
 * registry holding the echo, availability and data-transfer profiles, and the last two read the
 * shared AvailableTreeSet. Each accepted socket becomes a listener TCPSession that uses that
 * registry. run loops on accept until close, called from another thread, clears and closes the
 * server socket; the volatile field lets the loop tell that shutdown apart from an ordinary accept
 * failure.
 */
package ky.mindshare.core.beep;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.beep.profile.availability.AvailabilityProfile;
import ky.mindshare.core.beep.profile.xfer.DataTransferProfile;

import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.socket.JxtaServerSocket;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.profile.echo.EchoProfile;
import org.beepcore.beep.transport.tcp.TCPSession;

public class SessionListner extends Thread {
    Logger LOG = Logger.getLogger( SessionListner.class );

    private PeerGroup group;
    private ProfileRegistry registry;
    /**
     * Accepted sessions are appended here and kept for the life of the listener.
     */
    private Vector clientSessions = new Vector(); 
    private volatile JxtaServerSocket serverSocket;
    private EchoProfile echo = new EchoProfile();
    private AvailabilityProfile availability;
    private DataTransferProfile xfer;

    public SessionListner( PeerGroup group, AvailableTreeSet treeSet ) {
        this.group = group;
        availability = new AvailabilityProfile( treeSet );
        xfer = new DataTransferProfile( treeSet );
        registry = buildServerRegistry();
    }

    private PipeAdvertisement makeServerPipeAdv() {
        return JxtaSessionCreator.makePipeAdvertisment(
                group.getPeerGroupID(),
                group.getPeerAdvertisement().getPeerID() );
    }

    /**
     * Each profile URI is bound to the listener returned by that profile's init. If a registration
     * throws, the stack trace is printed and the registry is returned with only the profiles added
     * before the failure.
     */
    public ProfileRegistry buildServerRegistry() {
        ProfileRegistry serverRegistry = new ProfileRegistry();
        try {
            serverRegistry.addStartChannelListener( "http://xml.resource.org/profiles/NULL/ECHO", echo.init(
                    "http://xml.resource.org/profiles/NULL/ECHO", null ), null );
            serverRegistry.addStartChannelListener( AvailabilityProfile.URI, availability.init(
                    AvailabilityProfile.URI, null ), null );
            serverRegistry.addStartChannelListener( DataTransferProfile.URI, xfer.init(
                    DataTransferProfile.URI, null ), null );
        } catch (BEEPException e) {
            e.printStackTrace();
        }
        return serverRegistry;
    }
    
    public void run() {
        try {
            // Created on this thread rather than in the constructor; if it fails, run logs and
            // returns, and the peer accepts no incoming sessions.
            serverSocket = new JxtaServerSocket( group, makeServerPipeAdv(), 50, 0 );
            LOG.debug( "JxtaServerSocket created." );
        } catch ( IOException ex ) {
            LOG.fatal( "Error creating required Server Socket advertisement, unable to recieve incoming connections", ex );
            return;
        }
        
        do {
            try {
                LOG.debug( "JxtaServerSocket accepting the next connection." );
                Socket s = serverSocket.accept();
                // createListener runs the BEEP greeting on the new socket; a BEEPException here
                // drops only this connection, and the loop keeps accepting.
                clientSessions.add( TCPSession.createListener( s, registry ) );
                LOG.info( "Client connection accepted!" );
            } catch ( IOException ex ) {
                // close() clears serverSocket before closing it, so a null here means a normal shutdown
                if ( serverSocket != null ) {
                    LOG.warn( "JxtaServerSocket.accept() failed", ex );
                } else {
                    LOG.debug( "JxtaServerSocket closed and shut down normally" );
                    break;
                }
            } catch ( BEEPException ex ) {
                LOG.warn( "BEEP session creation failed", ex );
            }
        } while ( true );
    }
    
    public void close() {
        try {
            // The field is copied and cleared before the socket is closed, so the IOException that
            // close causes in accept finds null and ends the loop instead of logging a warning and
            // retrying.
            JxtaServerSocket server = serverSocket;
            serverSocket = null;
            if ( server != null )
                server.close();
            LOG.debug( "JxtaServerSocket closed" );
        } catch ( IOException ex ) {
            LOG.error( "Failure when closing JXTA Server Socket to stop accept()", ex );
        }
    }
}
