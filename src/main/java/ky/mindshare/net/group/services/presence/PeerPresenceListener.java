/*
 * Callbacks for when a peer appears, beacons again, or leaves.
 */
package ky.mindshare.net.group.services.presence;

import net.jxta.peer.PeerID;

public interface PeerPresenceListener
{
	public abstract void peerAdded(PeerID pid, byte[] status);
	public abstract void peerUpdated(PeerID pid, byte[] status);
	public abstract void peerRemoved(PeerID pid);
}
