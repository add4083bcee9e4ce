/*
 * Pairs a peer ID with its cached advertisement and the time the peer was last heard from.
 */
package ky.mindshare.net.group.services.presence;

import net.jxta.peer.PeerID;
import net.jxta.protocol.PeerAdvertisement;

class MonitoredPeerID {
	public final PeerID pid;
	public PeerAdvertisement padv;
	public long timestamp;
	
	public MonitoredPeerID( PeerID id ){
		pid = id;
		updateTimestamp();
	}
		
	/**
	 * Compares by peer ID only, so an entry equals another entry or a bare PeerID with the same
	 * ID.
	 */
	public boolean equals( Object obj )
	{
		//for list.contains
		if ( obj instanceof MonitoredPeerID )
			obj = ((MonitoredPeerID)obj).pid;
		return pid.equals(obj);
	}
	
	public void updateTimestamp(){
		timestamp = System.currentTimeMillis();
	}
	
	public long getTimestamp(){
		return timestamp;
	}
}
