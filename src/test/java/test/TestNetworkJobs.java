/*
 * Shares one program start among all tests through the static stored group. start writes
 * config.cfg with app.autoconnect and app.autojoin, and moves existing group folders aside so only
 * a new group named Stored remains. It then runs MindshareBootstrap.main and waits for the kernel
 * to list that group and join it. The tests check the joined group's services, joining and leaving
 * more groups, joining as rendezvous, chat over the group's pipe, and presence packets fed
 * straight to the presence service. Events records what a group or service fires so a test can
 * wait on it.
 */
package test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.util.Properties;
import java.util.TreeMap;

import junit.framework.TestCase;

import ky.mindshare.MindshareBootstrap;
import ky.mindshare.config.GlobalConfig;
import ky.mindshare.core.encoding.BEncoder;
import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.net.group.services.chat.GroupChatMessage;
import ky.mindshare.net.group.services.chat.GroupChatService;
import ky.mindshare.net.group.services.presence.MindsharePeerStatus;
import ky.mindshare.net.group.services.presence.PeerPresenceService;
import ky.mindshare.net.group.services.presence.SimplePresenceService;
import ky.mindshare.net.jxta.AdvUtil;

import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.socket.JxtaMulticastSocket;

/**
 * Starts the program once with a stored group, app.autoconnect and app.autojoin, on a JXTA peer
 * that is its own rendezvous on 127.0.0.1.
 */
public class TestNetworkJobs extends TestCase
{
	/**
	 * Set by the first start call and reused by later ones, so the program starts once per run.
	 */
	private static MindshareGroup stored;

	/**
	 * Synchronized so two callers cannot both find stored null and start the program twice.
	 */
	private static synchronized MindshareGroup start() throws Exception
	{
		if (stored == null) {
			Properties config = new Properties();
			config.setProperty("app.autoconnect", "true");
			config.setProperty("app.autojoin", "true");
			config.store(new FileOutputStream("config.cfg"), null);
			GlobalConfig.getInstance().load();
			File[] groups = new File("groups").listFiles();
			for (int i = 0; groups != null && i < groups.length; i++) {
				// Moved to old-<name> in the working folder, so the kernel finds only the group
				// made next.
				groups[i].renameTo(new File("old-" + groups[i].getName()));
			}
			GroupFactory.newGroup("Stored", "");

			MindshareBootstrap.main(new String[0]);
			// Waits up to 600 times at 100 ms, a minute, for the group to appear, then up to
			// another minute for it to reach eJOINED.
			for (int i = 0; i < 600 && Kernel.getInstance().getGroups().isEmpty(); i++) {
				Thread.sleep(100);
			}
			stored = (MindshareGroup) Kernel.getInstance().getGroups().get(0);
			for (int i = 0; i < 600 && stored.getState() != MindshareGroup.eJOINED; i++) {
				Thread.sleep(100);
			}
		}
		return stored;
	}

	/** A group created as the Create Group dialog does, its events recorded. */
	private MindshareGroup newGroup(String name, Events events) throws Exception
	{
		// Makes sure the program is running before a group is created and added to the kernel. The
		// events are registered only after addGroup.
		start();
		MindshareGroup group = GroupFactory.newGroup(name, "");
		Kernel.getInstance().addGroup(group);
		group.addSync(events);
		return group;
	}

	public void testConnectJoinsStoredGroups() throws Exception
	{
		MindshareGroup group = start();
		assertTrue(Kernel.getInstance().isConnected());
		assertEquals(MindshareGroup.eJOINED, group.getState());
		assertNotNull(group.getService(SimplePresenceService.SERVICE_NAME));
		assertNotNull(group.getService(GroupChatService.SERVICE_NAME));
		// the group's own beacon comes back from this peer, so the local member is online at it
		PeerID self = group.getPeerGroupManager().getPeerID();
		// Waits up to ten seconds for the group's beacon from this peer to map its ID to a member.
		for (int i = 0; i < 100 && group.members.getMember(self) == null; i++) {
			Thread.sleep(100);
		}
		assertSame(group.members.getLocalMember(), group.members.getMember(self));
	}

	public void testJoinAndLeave() throws Exception
	{
		Events events = new Events();
		MindshareGroup group = newGroup("Other", events);
		group.join();
		events.await(MindshareGroup.eJOINED);
		// By the time eJOINED arrives, three services have reported starting.
		assertEquals(3, events.count(MindshareGroup.eSERVICE_STARTED));
		group.leave();
		events.await(MindshareGroup.eLEFT);
		assertNull(group.getService(GroupChatService.SERVICE_NAME));
	}

	public void testRendezvousServerRunsNoServices() throws Exception
	{
		Events events = new Events();
		MindshareGroup group = newGroup("Rendezvous", events);
		// Set only for this join and reset in finally, because the program and its config are
		// shared with the other tests.
		GlobalConfig.getInstance().set("app.rdv-server", true);
		try {
			group.join();
			events.await(MindshareGroup.eJOINED);
		} finally {
			GlobalConfig.getInstance().set("app.rdv-server", false);
		}
		assertTrue(group.getPeerGroupManager().isRDV());
		// Joined as rendezvous server, the group starts none of its services.
		assertEquals(0, events.count(MindshareGroup.eSERVICE_STARTED));
	}

	public void testChat() throws Exception
	{
		MindshareGroup group = start();
		GroupChatService chat = (GroupChatService) group.getService(GroupChatService.SERVICE_NAME);
		Events events = new Events();
		chat.addSync(events);
		chat.send("hello");
		assertEquals("hello", ((GroupChatMessage) events.await(GroupChatService.eMSG_SENT)).getMessage());

		// another member's message on the group's chat pipe
		PeerGroup peerGroup = group.getPeerGroupManager().getGroup();
		// A second socket on the chat service's broadcast pipe in the same peer group plays
		// another member.
		JxtaMulticastSocket other = new JxtaMulticastSocket(peerGroup,
				AdvUtil.newBroadcastPipeAdv(peerGroup, GroupChatService.SERVICE_NAME));
		TreeMap message = new TreeMap();
		message.put("Sender", "alice");
		message.put("SenderID", IDFactory.newPeerID(peerGroup.getPeerGroupID()).toString());
		// Builds 5000 'x' characters by replacing each NUL of a new char array.
		message.put("Message", new String(new char[5000]).replace('\0', 'x'));
		send(other, message);

		GroupChatMessage received = (GroupChatMessage) events.await(GroupChatService.eMSG_RECEIVED);
		assertEquals("alice", received.getSenderName());
		// cut to GroupChatMessage.MAX_MESSAGE_SIZE
		assertEquals(4000, received.getMessage().length());
		// our own message came back on the pipe too, and was not received again
		assertEquals(1, events.count(GroupChatService.eMSG_RECEIVED));
		// The conversation holds the sent hello and alice's message; the hello that came back on
		// the pipe added no entry.
		assertEquals(2, chat.getConversation().size());

		// a packet lacking a key is dropped, and one whose sender ID is no peer ID still received
		message.remove("Message");
		// Without a Message key, this packet must be dropped.
		send(other, message);
		message.put("Message", "again");
		// A SenderID that is not a peer ID must still be received.
		message.put("SenderID", "no id");
		send(other, message);
		other.close();
		// Waits up to ten seconds for a third entry. Finding "again" there shows the packet
		// without Message added nothing.
		for (int i = 0; i < 100 && chat.getConversation().size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals("again", ((GroupChatMessage) chat.getConversation().get(2)).getMessage());
	}

	private void send(JxtaMulticastSocket socket, TreeMap message) throws Exception
	{
		// Each message is bencoded whole into one datagram.
		byte[] data = BEncoder.encode(message);
		socket.send(new DatagramPacket(data, data.length));
	}

	public void testPresenceHelloStatusGoodbye() throws Exception
	{
		MindshareGroup group = start();
		PeerPresenceService presence = ((SimplePresenceService) group.getService(SimplePresenceService.SERVICE_NAME))
				.getService();
		PeerID peer = IDFactory.newPeerID(group.getPeerGroupManager().getGroup().getPeerGroupID());
		MindsharePeerStatus status = new MindsharePeerStatus(new MindshareGroupMember("bob"));

		// 'H' carries a hello with the encoded status. The member must then be online and mapped
		// to the peer.
		presence.processPacket(packet('H', status.encode()), peer);
		MindshareGroupMember bob = group.members.getMember(status.mid);
		assertTrue(bob.isOnline());
		assertSame(bob, group.members.getMember(peer));

		status.userName = "robert";
		// 'S' carries a status update that renames the member.
		presence.processPacket(packet('S', status.encode()), peer);
		assertEquals("robert", bob.getUserName());

		// 'G' is a goodbye with no payload. It takes the member offline and drops its peer
		// mapping.
		presence.processPacket(packet('G', null), peer);
		assertFalse(bob.isOnline());
		assertNull(group.members.getMember(peer));
	}

	private DatagramPacket packet(char type, byte[] payload)
	{
		// One type byte, then the payload if there is one.
		byte[] data = new byte[1 + (payload == null ? 0 : payload.length)];
		data[0] = (byte) type;
		if (payload != null) {
			System.arraycopy(payload, 0, data, 1, payload.length);
		}
		return new DatagramPacket(data, data.length);
	}
}
