/*
 * Runs two BEEP sessions over a loopback socket. A served AvailableTreeSet sits behind the
 * listener, through SessionListner's registry. A local set, whose addAvailability records each
 * announced user in received, sits behind the initiator, with an AvailabilityClient and a
 * DataTransferClient. The test waits for announcements, pushes one more tree to see later changes
 * reach the open session, fetches a tree by version, and sends a request that does not decode. A
 * second test checks a close queued before an open on a ClientSessionManager.
 */
package test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.TestCase;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.beep.ClientSessionManager;
import ky.mindshare.core.beep.SessionListner;
import ky.mindshare.core.beep.client.availability.AvailabilityClient;
import ky.mindshare.core.beep.client.xfer.DataTransferClient;
import ky.mindshare.core.beep.profile.xfer.DataTransferProfile;
import ky.mindshare.core.message.TreeAvailability;
import ky.mindshare.core.message.TreeRequest;

import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroupID;

import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.lib.Reply;
import org.beepcore.beep.transport.tcp.TCPSession;
import org.beepcore.beep.util.BufferSegment;

/**
 * The availability and transfer profiles over BEEP sessions on a loopback socket, joined as
 * SessionListner and ClientSessionManager join them.
 */
public class TestBeepProfiles extends TestCase
{
	UTF8UniqueId group = new UTF8UniqueId();
	/**
	 * Filled from a thread other than the test's while the test polls its size.
	 */
	final List received = Collections.synchronizedList(new LinkedList());

	/**
	 * Builds a tree of the given version for the user in the shared group. A null path gives an
	 * empty file list.
	 */
	ShareableTree tree(UTF8UniqueId user, int version, String path) throws Exception
	{
		MindshareURI uri = new MindshareURI(user, group, null);
		List files = new LinkedList();
		if (path != null) {
			files.add(new ShareableFile(uri.child(path), 3L, 5L, new byte[16]));
		}
		return new ShareableTree(uri, version, files);
	}

	public void testTreesReachTheOtherSide() throws Exception
	{
		AvailableTreeSet served = new AvailableTreeSet(null, group, new UTF8UniqueId());
		ShareableTree alice = tree(new UTF8UniqueId(), 2, "/docs/a.txt");
		served.replaceTree(alice);
		// A second tree, of version 0 with no files, so two announcements are expected at first.
		served.replaceTree(tree(new UTF8UniqueId(), 0, null));
		AvailableTreeSet local = new AvailableTreeSet(null, group, new UTF8UniqueId()) {
			public void addAvailability(TreeAvailability availability) {
				received.add(availability.getUri().getUser());
				super.addAvailability(availability);
			}
		};

		// Port 0 takes any free port, and a backlog of one is enough for the single connection.
		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
		TCPSession.createListener(server.accept(), new SessionListner(null, served).buildServerRegistry());
		Session session = TCPSession.createInitiator(socket, new ProfileRegistry(), null);
		PeerID peer = IDFactory.newPeerID(PeerGroupID.defaultNetPeerGroupID);
		new AvailabilityClient(session, peer, local);
		DataTransferClient transfer = new DataTransferClient(session, peer, local);

		waitForAvailabilities(2);
		ShareableTree bob = tree(new UTF8UniqueId(), 1, "/b.txt");
		// Replacing a tree once the session is open must send one more availability, for three in
		// all.
		served.replaceTree(bob);
		waitForAvailabilities(3);
		assertTrue(received.containsAll(Arrays.asList(new Object[] { alice.uri.getUser(), bob.uri.getUser() })));

		ShareableTree fetched = transfer.requestTree(new TreeRequest(alice.uri, 2));
		assertEquals(2, fetched.getVersion());
		assertEquals(alice.getFileList(), fetched.getFileList());
		// A user for whom the served set holds no tree gives null.
		assertNull(transfer.requestTree(new TreeRequest(new MindshareURI(new UTF8UniqueId(), group, null), 0)));

		// a request that does not decode gets an error reply
		OutputDataStream junk = new OutputDataStream();
		junk.add(new BufferSegment("junk".getBytes()));
		junk.setComplete();
		final Reply reply = new Reply();
		session.startChannel(DataTransferProfile.URI).sendMSG(junk, reply);
		// A daemon timer aborts the wait after ten seconds, so a missing reply fails the test
		// instead of hanging it.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				reply.abort();
			}
		}, 10000);
		assertEquals(Message.MESSAGE_TYPE_ERR, reply.getNextReply().getMessageType());

		session.close();
		assertTrue(session.getState() != 2);
	}

	public void testSessionClosedBeforeItOpensStaysClosed()
	{
		// the peer left while the open was still queued
		ClientSessionManager manager = new ClientSessionManager(null, IDFactory.newPeerID(PeerGroupID.defaultNetPeerGroupID), null);
		// Close comes first, so the open that follows must leave the state at STATE_CLOSING.
		manager.close();
		manager.open();
		assertEquals(ClientSessionManager.STATE_CLOSING, manager.getState());
	}

	private void waitForAvailabilities(int count) throws InterruptedException
	{
		// Polls up to 100 times at 50 ms, five seconds in all, then asserts the exact count, so an
		// extra announcement also fails.
		for (int i = 0; i < 100 && received.size() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, received.size());
	}
}
