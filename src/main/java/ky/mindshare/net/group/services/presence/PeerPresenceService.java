/*
 * Keeps a list of the peers present in a JXTA group, using a multicast socket on the PRESENCE
 * port. Each packet is one type byte (H, S or G) followed by an optional payload. processPacket
 * splits the packet, and processPresenceMessage sends HELLO and STATUS to updatePeer and GOODBYE
 * to removePeer; both change the peer list and notify every listener. connect sends a HELLO and
 * starts a timer that beacons STATUS and reaps silent peers; disconnect cancels that timer, so it
 * must follow connect.
 */
package ky.mindshare.net.group.services.presence;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import ky.mindshare.net.group.services.MulticastSocketAdapter;

import net.jxta.discovery.DiscoveryService;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PeerAdvertisement;

import org.apache.log4j.Logger;

/**
 * Tracks which peers are present in a group by multicasting HELLO, STATUS
 * and GOODBYE messages and timing out peers that stop sending beacons.
 * 
 */
public class PeerPresenceService extends MulticastSocketAdapter {
	
	private static final Logger LOG = Logger.getLogger( PeerPresenceService.class );
	private static final String port = "PRESENCE";
	
	/**
	 * Interval of beacons on this service.
	 */
	private static final long INTERVAL = 7000;
	/**
	 * A peer is dropped after 10500 ms without a message, which is one and a half beacon
	 * intervals, so a single late beacon does not remove it.
	 */
	private static final long TIMEOUT = INTERVAL + (INTERVAL/2);
	
	/**
	 * Sent as the first byte of each packet; all three are ASCII, so the signed byte read back
	 * equals the constant.
	 */
	protected static final int HELLO = 'H';
	protected static final int STATUS = 'S';
	protected static final int GOODBYE = 'G';
	
	private Vector listeners 		= new Vector( 3 );
	// the receiver thread changes it while the reaper's timer thread walks it
	private List peers			= new CopyOnWriteArrayList();
	private PeerGroup group			= null;
	
	protected Timer timer;
	/**
	 * Default payload, used whenever a send or connect is given null.
	 */
	private byte[] payload;
	

	/**
	 * @param pGroup
	 */
	public PeerPresenceService( PeerGroup pGroup ){
		super( pGroup, port );
		this.group = pGroup;
	}
	
	public PeerPresenceService( PeerGroup pGroup, PeerPresenceListener listener ){
		super( pGroup, port );
		this.group = pGroup;
		listeners.add(listener);
	}
	
	public void addListener( PeerPresenceListener listener )
	{
		listeners.add( listener );
	}
	
	public void removeListener( PeerPresenceListener listener )
	{
		listeners.remove( listener );
	}
	
	/**
	 * Returns a Collection of Peer IDs that currently exist 
	 * using this created transport.
	 * @return
	 */
	public Collection getPeerView(){
		// Returns the live list itself, whose elements are MonitoredPeerID entries.
		return this.peers;
	}
	
	/**
	 * Fetches the advertisement lazily and caches it on the entry. Returns null for an unknown
	 * peer, and also while no advertisement has been found.
	 */
	public PeerAdvertisement getPeerAdvertisement( PeerID id )
	{
		MonitoredPeerID peer = getPeer( id );
		
		if( peer == null )
			return null;
		else if ( peer.padv == null )
			peer.padv = advForPeerId( group, peer.pid.toString() );
		
		return peer.padv;
	}
	
	
	/**
	 * Checks the local discovery cache first. On a miss it asks remote peers and returns null at
	 * once, so a later call may find the answer cached.
	 */
	private PeerAdvertisement advForPeerId( PeerGroup pGroup, String pid ){
		
        try {
			Enumeration discos = 
				pGroup.getDiscoveryService().getLocalAdvertisements(DiscoveryService.PEER,
						"PID", pid );
			
			if ( discos.hasMoreElements() )
				return (PeerAdvertisement)discos.nextElement();
			else
				pGroup.getDiscoveryService().getRemoteAdvertisements(
								pid, DiscoveryService.PEER, "PID", pid, 0 );
			
		} catch (IOException e) {
			LOG.warn( "Error looking up Advertisment of peer", e );
		}
		
		return null;
	}

	
	/**
	 * Linear scan that relies on MonitoredPeerID.equals accepting a bare PeerID.
	 */
	private MonitoredPeerID getPeer( PeerID pid )
	{
		Iterator iter = peers.iterator();
		
		MonitoredPeerID peer;
		while( iter.hasNext() ){
			peer = (MonitoredPeerID)iter.next();
			if ( peer.equals(pid) ){
				return peer;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Process a presence message of type <code>messageType</code> from <code>pid</code> containing 
	 * the following raw <code>payload</code>
	 * 
	 * @param messageType
	 * @param pid
	 * @param payload
	 */
	protected void processPresenceMessage( int messageType, PeerID pid, byte[] payload ){
		
		switch( messageType ){
			// HELLO and STATUS both add or refresh the sender; unknown type bytes are ignored.
			case STATUS: /*deliberately fall-through*/
			case HELLO: {
				updatePeer( pid, payload );
				break;
			}
			
			case GOODBYE: {
				if ( LOG.isDebugEnabled() )
					LOG.debug( "Received GOODBYE from '" + pid.toURI() + "'." );
				removePeer( pid );
				break;
			}
		}
		
	}
	
	
	/**
	 * A new peer is added and answered with a STATUS, so it learns of this peer before the next
	 * beacon. A known peer only gets its timestamp refreshed.
	 */
	private void updatePeer( PeerID pid, byte[] payload )
	{
		MonitoredPeerID mPeer;
		
		if ( (mPeer = getPeer(pid)) == null )
		{
			peers.add( new MonitoredPeerID(pid));
			
			//Acknowledge
			sendPresenceMessage(STATUS, null);
			
			notifyAdd( pid, payload );
		}
		else {
			mPeer.updateTimestamp();
			notifyUpdate( pid, payload );
		}
	}
	
	private void removePeer( PeerID pid )
	{
		// Should only be ONE, unless something is terribly wrong with the JXTA group being used.
		
		MonitoredPeerID mPeer = null;
		if ( (mPeer=getPeer(pid)) != null )
		{
			peers.remove( mPeer );
			notifyRemove(mPeer.pid);
		}
	}
	
	private void notifyAdd( PeerID pid, byte[] status ){
		
		if ( LOG.isInfoEnabled() )
			LOG.info("Peer Added: '" + pid.toURI() + "'" );
		
		for ( int i=0; i < listeners.size(); i++)
			((PeerPresenceListener)listeners.get(i)).peerAdded(pid, status);
	}
	
	private void notifyUpdate( PeerID pid, byte[] status ){
		
		for ( int i=0; i < listeners.size(); i++)
			((PeerPresenceListener)listeners.get(i)).peerUpdated(pid, status);
	}
	
	private void notifyRemove( PeerID pid ){
		
		if ( LOG.isInfoEnabled() )
			LOG.info("Peer removed: '" + pid.toURI() + "'" );
		
		for ( int i=0; i < listeners.size(); i++)
			((PeerPresenceListener)listeners.get(i)).peerRemoved(pid);
	}
	

	/**
	 * Listener awaiting arrivals of presence messages to the underlying transport.
	 */
	public void processPacket( DatagramPacket packet, PeerID sourcePeer )
	{	
		int length = packet.getLength();
		int messageType;
		byte[] payload = null;
		
		if ( length < 1 ) //no data of any kind was found in the packet, just drop it 
			return;
		
		// For example, a 5-byte packet starting with 'S' gives type STATUS and a 4-byte payload,
		// while a 1-byte packet gives a null payload.
		if ( length > 1 ) { //there's a payload to process
			payload = new byte[ length-1 ];
			System.arraycopy( packet.getData(), 1, payload, 0, payload.length );
		}
		
		messageType = packet.getData()[0];
		
		processPresenceMessage( messageType, sourcePeer, payload );
	}

	private class Beacon extends TimerTask {

		public void run() {
			sendPresenceMessage(null);
		}
		
	}
	
	private class Reaper extends TimerTask {

		public void run() {

			MonitoredPeerID peer = null;
			
			// The copy-on-write list iterates over a snapshot, so removing entries inside this
			// loop is allowed.
			for ( Iterator iter = peers.iterator(); iter.hasNext(); ) {
				peer = (MonitoredPeerID)iter.next();
				
				// The local peer, if it is in the list, is never timed out.
				if( peer.equals( getPeerID() ))
					continue;
				
				long timeSinceLastBeat = System.currentTimeMillis() - peer.getTimestamp();
				
				if( timeSinceLastBeat >= TIMEOUT ){
					if ( LOG.isInfoEnabled() )
						LOG.info( "Peer timed out after " + timeSinceLastBeat + "ms: " + peer.pid.toURI() );
					peers.remove( peer );
					notifyRemove( peer.pid );
				}
				
			}
			
			 
		}

	}




	public void connect() {
		this.connect(null);
	}
	public void connect( byte[] payload )
	{
		// A daemon timer, so it does not keep the JVM alive.
		this.timer = new Timer( true );
		
		if ( payload == null )
			payload = this.payload;
		
		// Alert local PeerGroup something is happening
		this.sendPresenceMessage( HELLO, payload );
		
		// Beacons start 3500 ms after the HELLO and repeat every 7000 ms; the Reaper runs at once
		// and then every second.
		this.timer.scheduleAtFixedRate( new Beacon(), INTERVAL/2, INTERVAL);
		this.timer.scheduleAtFixedRate( new Reaper(), 0, 1000);
	}
	
	public void disconnect()
	{
		LOG.debug( "Disconnecting, sending goodbyes." );
		// Sent twice, so a peer that misses one copy can still get the other before it falls back
		// on the timeout.
		sendPresenceMessage( GOODBYE, null );
		sendPresenceMessage( GOODBYE, null );
		
		this.timer.cancel();
		this.timer = null;
		
		// Closing nulls the socket, which ends the receiver loop; later sends are only logged as
		// failures.
		close();
		
		// a copy: our own GOODBYE may come back and remove a peer meanwhile
		for ( Iterator iter = new Vector( peers ).iterator(); iter.hasNext(); ){
			MonitoredPeerID peer = (MonitoredPeerID)iter.next();
			notifyRemove( peer.pid );
		}
		
		peers.clear();
	}
	
	public void sendPresenceMessage( byte[] payload ){
		sendPresenceMessage( STATUS, payload );
	}
	
	private void sendPresenceMessage( int msgType, byte[] payload )
	{	
		byte[] newPayload;
		
		// If the default payload is also null, the packet is the type byte alone.
		if( payload == null ) payload = this.payload;
		
		if( payload != null ) {
			newPayload = new byte[ payload.length+1 ];
			newPayload[0] = (byte)msgType;
			System.arraycopy( payload, 0, newPayload, 1, payload.length );
		}
		else {
			newPayload = new byte[1];
		}
		
		newPayload[0] = (byte)msgType;
		// A payload over 8191 bytes makes the packet exceed the adapter's 8192-byte limit, and the
		// packet is dropped.
		super.send( newPayload );
		
	}


	public void setPayload( byte[] payload ){
		this.payload = payload;
	}
	
	public PeerID getPeerID(){
		assert group != null;
		return this.group.getPeerID();
	}

}
