/*
 * Tracks the members of one Mindshare group, persisting them in a ".members" file inside the group
 * directory through a MemberStore and announcing additions and changes through the group's fire
 * methods. The store is loaded in the constructor. Members are looked up by member id or by a
 * connected PeerID; connect and update first add a sender not yet known. An indexed view puts the
 * local member at 0 and the stored members after it.
 */
package ky.mindshare.net.group;

import java.io.File;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.net.group.services.presence.MindsharePeerStatus;
import ky.mindshare.util.EventSource;

import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

public class MemberRegistry extends EventSource {

	Logger LOG = Logger.getLogger(MemberRegistry.class);

	public static final String eMEMBER_ADDED = "PEER_ADDED";
	public static final String ePEER_CONNECT = "PEER_CONNECT";
	public static final String ePEER_STATE_CHANGED = "PEER_STATE_CHANGED";
	public static final String ePEER_DISCONNECT = "PEER_DISCONNECT";

	private static final String registryFileName = ".members";

	private MemberStore members = null;
	private MindshareGroup group;

	private File userRegistryFile;
	/**
	 * Blocks saving while a save could overwrite a registry file that failed to load.
	 */
	private boolean allowSave = false;

	public MemberRegistry(MindshareGroup group) {
		if (group == null)
			throw new NullPointerException("group was null");
		this.group = group;
		if (group.groupDir == null)
			throw new NullPointerException("group directory pointer was null");
		userRegistryFile = new File(group.groupDir, registryFileName);
		load();
	}

	private void load() {
		// An empty file is deleted, so it is handled like a missing one and a fresh store is
		// written in its place.
		if (userRegistryFile.exists() && userRegistryFile.length() == 0) {
			userRegistryFile.delete();
		}
		if (userRegistryFile.exists() && userRegistryFile.length() != 0) { // ok to load
			try {
				members = new MemberStore(userRegistryFile);
				allowSave = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A read failure also lands here; the unreadable file is then kept, and this new store is
		// not saved over it.
		if (members == null) { // either none stored, or some problem reading it.
			members = new MemberStore();
			allowSave = !userRegistryFile.exists();
			save(); // store us.
		}

		// Once loading ends, each stored member is announced to the group's listeners as added.
		for (int i = 0; i < members.size(); i++) {
			MindshareGroupMember m = members.get(i);
			group.fireMemberAdded(m);
		}
	}

	public void save() {
		if (!allowSave) {
			return;
		}
		members.save(userRegistryFile);
	}

	public MindshareGroupMember newMember(MindsharePeerStatus mps) {
		if (mps == null)
			throw new IllegalArgumentException("MindsharePeerStatus was null");
		// The lookup also matches the local member's id, so a status about ourselves returns the
		// local member and adds nothing.
		MindshareGroupMember existingMember = getMember(mps.mid);
		if (existingMember == null) {
			LOG.debug("Adding new Member " + mps.mid + " to group");
			MindshareGroupMember m = new MindshareGroupMember(mps.mid, mps.userName);
			members.add(m);
			group.fireMemberAdded(m);
			// The file is rewritten after each new member, subject to allowSave.
			save();
			return m;
		} else {
			return existingMember;
		}
	}

	public void connect(PeerID fromPeer, MindsharePeerStatus mps) {
		LOG.debug("Member " + mps.mid + " connected from " + fromPeer);
		MindshareGroupMember m = getMember(mps.mid);
		if (m == null) // user added us, but we havent yet hooked back in to this member.
			m = newMember(mps);
		// The peer is recorded before the change event, so listeners see the member as connected.
		m.peerConnect(fromPeer);
		group.fireMemberChanged(m);
	}

	public void update(PeerID fromPeer, MindsharePeerStatus mps) {
		MindshareGroupMember existingMember = getMember(mps.mid);
		if (existingMember == null) // user added us, but we havent yet hooked back in to this member.
			existingMember = newMember(mps);
		existingMember.update(mps);
		group.fireMemberChanged(existingMember);
	}

	public void disconnect(PeerID p) {
		// Only a member already connected on this peer is found; an unknown peer is ignored with
		// no event.
		MindshareGroupMember m = getMember(p);
		if (m != null) {
			LOG.debug("Member disconnected " + m.getMemberId() + " at " + p.toURI());
			m.peerDisconnect(p);
			group.fireMemberChanged(m);
		}
	}

	public MindshareGroupMember getMember(PeerID p) {
		// The local member is checked first, then stored members in order; the first one connected
		// on p is returned, or null if none is.
		if (getLocalMember().isConnected(p)) {
			return getLocalMember();
		} else {
			for (int i = 0; i < members.size(); i++) {
				MindshareGroupMember m = members.get(i);
				if (m.isConnected(p))
					return m;
			}
		}
		return null;
	}

	public MindshareGroupMember getMember(UTF8UniqueId mid) {
		if (getLocalMember().getMemberId().equals(mid)) {
			return getLocalMember();
		} else {
			for (int i = 0; i < members.size(); i++) {
				MindshareGroupMember m = members.get(i);
				if (m.getMemberId().equals(mid))
					return m;
			}
		}
		return null;
	}

	public MindshareGroupMember[] getOnlineFriends() {
		// Returns every stored member as a new array, excluding the local member and without
		// checking connection state.
		return members.members.toArray(new MindshareGroupMember[0]);
	}

	public int size() {
		// Counts the local member too: 3 stored members give a size of 4.
		return members != null ? members.size() + 1 : 0;
	}

	public MindshareGroupMember getMemberAt(int index) {
		// Index 0 is the local member, and each later index is shifted down by one, so index 2
		// reads stored index 1.
		return (index == 0 ? getLocalMember() : members.get(--index));
	}

	public int indexOfMember(MindshareGroupMember m) {
		if (m.equals(getLocalMember()))
			return 0;
		else {
			assert (members.indexOf(m) != -1);
			// Inverse of getMemberAt: a member at stored index 1 is reported as 2.
			return members.indexOf(m) + 1;
		}
	}

	public MindshareGroupMember getLocalMember() {
		return members.localMember;
	}
}
