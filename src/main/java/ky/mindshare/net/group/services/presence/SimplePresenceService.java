/*
 * Keeps the group's MemberRegistry in step with a PeerPresenceService. start builds that service
 * on the joined JXTA group, with this object as its listener, and announces the local member's
 * encoded status. Add and update callbacks decode each payload with MindsharePeerStatus.factory
 * and pass the peer to members.connect or members.update. A payload that is null, or that factory
 * turns into null, is dropped. Removals go straight to members.disconnect. start must run before
 * any callback or stop, because members and service are set only there.
 */
package ky.mindshare.net.group.services.presence;

import ky.mindshare.net.group.MemberRegistry;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.services.MindshareService;
import ky.mindshare.util.EventSource;

import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

/**
 * 
 * Listens for peer presence events in a Jxta Peer Group, and updates the group MemberRegistry
 * accordingly. Publishes it's own connect status.
 * 
 */
public class SimplePresenceService extends EventSource implements MindshareService,
		PeerPresenceListener {

	public static final String SERVICE_NAME = "SimplePresenceService";
	private Logger LOG = Logger.getLogger(SimplePresenceService.class);

	protected MemberRegistry members;
	protected PeerPresenceService service;
	protected MindsharePeerStatus localStatus;

	/*
	 * (non-Javadoc)
	 * 
	 * @see ky.mindshare.net.group.services.MindshareService#start(ky.mindshare.net.group.MindshareGroup)
	 */
	public void start(MindshareGroup mshareGroup) {
		members = mshareGroup.members;
		service = new PeerPresenceService(mshareGroup.getPeerGroupManager().getGroup(), this);
		// The local member's encoded status is used twice: once as the stored payload and once in
		// the connect announcement.
		localStatus = new MindsharePeerStatus(members.getLocalMember());
		service.setPayload(localStatus.encode());
		service.connect(localStatus.encode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ky.mindshare.net.group.services.MindshareService#stop()
	 */
	public void stop() {
		service.disconnect();
		// After stop, getService returns null.
		service = null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return SERVICE_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ky.mindshare.net.group.services.presence.PeerPresenceListener#peerAdded(net.jxta.peer.PeerID, byte[])
	 */
	public void peerAdded(PeerID _id, byte[] _payload) {
		if (_payload != null) {
			MindsharePeerStatus status = MindsharePeerStatus.factory(_payload);
			if (status != null) {
				members.connect(_id, status);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ky.mindshare.net.group.services.presence.PeerPresenceListener#peerUpdated(net.jxta.peer.PeerID, byte[])
	 */
	public void peerUpdated(PeerID _id, byte[] _payload) {
		if (_payload != null) {
			MindsharePeerStatus status = MindsharePeerStatus.factory(_payload);
			if (status != null) {
				members.update(_id, status);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ky.mindshare.net.group.services.presence.PeerPresenceListener#peerRemoved(net.jxta.peer.PeerID)
	 */
	public void peerRemoved(PeerID _id) {
		members.disconnect(_id);

	}

	/**
	 * @return the service
	 */
	public PeerPresenceService getService() {
		return service;
	}

}
