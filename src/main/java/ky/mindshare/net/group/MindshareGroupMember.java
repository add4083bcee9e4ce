/*
 * Holds a group member's identity, made of an id and a display name, and tracks its live presence:
 * the connected peer ids, an online flag and the time it came online. The member goes online on
 * its first peer connection or status update, and goes offline when its last tracked peer
 * disconnects. The join time is recorded only on a change from offline to online. toTreeMap and
 * the Map constructor convert between objects and MemberStore's file format, and only the id and
 * name are stored.
 */
package ky.mindshare.net.group;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.net.group.services.presence.MindsharePeerStatus;

import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

/**
 * A member of a Mindshare group, tracking its id, name and connected peers.
 */
public class MindshareGroupMember {
	private static final Logger LOG = Logger.getLogger(MindshareGroupMember.class);

	/**
	 * These keys are shared by toTreeMap and the Map constructor, so changing one breaks reading
	 * existing store files.
	 */
	private static final String NAME = "Name";
	private static final String MEMBERID = "MemberID";

	// Peer event related
	public static final String ePEER_STATE_CHANGED = "Peer State Changed Event";

	/*
	 * status tracking
	 */
	private UTF8UniqueId memberID;
	private String name;
	/**
	 * peerConnect skips ids already in the list, so each peer appears once.
	 */
	private Vector<PeerID> connectedPeers = new Vector<PeerID>(5);
	private long joinTime;
	private boolean online = false;

	/**
	 * K counts hours from 0 to 11, so five past noon on a Monday prints as "Monday 0:05 PM".
	 */
	private static final SimpleDateFormat defaultFormat = new SimpleDateFormat("EEEE K:mm a");

	public MindshareGroupMember(UTF8UniqueId id, String name) {
		this.name = name;
		this.memberID = id;
	}

	/**
	 * This is for unmarshalling a member
	 * @param input Map containing a valid member
	 */
	public MindshareGroupMember(Map input) {
		assert input.containsKey(NAME) && input.containsKey(MEMBERID);
		// Decoded strings arrive as byte arrays and are turned into Strings with the platform's
		// default charset.
		memberID = new UTF8UniqueId(new String((byte[])input.get(MEMBERID)));
		name = new String((byte[])input.get(NAME));
	}
	
	public MindshareGroupMember(String name) {
		this.name = name;
		this.memberID = new UTF8UniqueId();
	}

	public void peerConnect(PeerID id) {
		if(!connectedPeers.contains(id)) {
			connectedPeers.add(id);
		}
		// setOnline runs on every connect, but only the first change to online sets the join time.
		setOnline();
	}
	
	public void peerDisconnect(PeerID id) {
		connectedPeers.remove(id);
		// Removing an unknown id does nothing, and the member goes offline only once no peers
		// remain.
		if(connectedPeers.isEmpty()) {
			setOffline();
		}
	}
	
	public boolean isConnected(PeerID id) {
		Iterator<PeerID> i = connectedPeers.iterator();
		while(i.hasNext()) {
			if(i.next().equals(id)) {
				return true;
			}
		}
		return connectedPeers.contains(id);
	}
	
	public boolean isOnline() { return online; }
	
	private void setOnline() {
		if(!isOnline()) {
			// Repeated connects or updates while online keep the original join time.
			joinTime = System.currentTimeMillis();
			online = true;
		}
	}
	
	private void setOffline() {
		if(isOnline()) {
			online = false;
		}
	}

	public void update(MindsharePeerStatus status) {
		// A status update marks the member online without adding a peer, so it stays online until
		// a peerDisconnect call leaves the list empty.
		setOnline();
		name = status.userName;
	}

	public String getOnlineSinceString() {
		// If the member was never online, joinTime is 0 and the epoch is formatted.
		return "Online Since "+defaultFormat.format(new Date(joinTime));
	}
	
	/**
	 * @return get the MemberId
	 */
	public UTF8UniqueId getMemberId() {
		return memberID;
	}
	
	public void setMemberID(UTF8UniqueId id) {
		assert id != null;
		memberID = id;
	}
	
	public String getUserName() { return name; }
	
	public String toString() { return name; }
	
	public long getOnlineSince() { return joinTime; }

	public List getOnlinePeers() {
		// return in a read-only fashion
		return Collections.unmodifiableList(connectedPeers);
	}

	public TreeMap toTreeMap() {
		TreeMap out = new TreeMap();
		// The id is stored as its string form, which the Map constructor reads back from bytes and
		// passes to UTF8UniqueId(String).
		out.put(MEMBERID,memberID.toString());
		out.put(NAME,name);
		
		return out;
	}
}
