/*
 * Fetches whole trees from one peer over a BEEP channel on the data-transfer profile, with no
 * thread of its own. requestTree encodes a TreeRequest with MessageFactory, sends it as one
 * complete MSG and blocks for the first reply. For an RPY, it reads the body and decodes it into a
 * TreeResponse whose tree is returned. Every failure path (ERR or other reply type, send or read
 * error, undecodable or wrong message) logs and returns null, which TreeFetchThread treats as a
 * failed download.
 */
package ky.mindshare.core.beep.client.xfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.beep.profile.xfer.DataTransferProfile;
import ky.mindshare.core.message.BEncodeableMessage;
import ky.mindshare.core.message.MessageFactory;
import ky.mindshare.core.message.PieceRequest;
import ky.mindshare.core.message.TreeRequest;
import ky.mindshare.core.message.TreeResponse;

import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.InputDataStream;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.lib.Reply;
import org.beepcore.beep.util.BufferSegment;

public class DataTransferClient
{
	private static final Logger LOG = Logger.getLogger(DataTransferClient.class);
	
	private Session session;
	private Channel channel;
	private AvailableTreeSet treeSet;
	private PeerID peerId;

	/**
	 * @param session
	 */
	public DataTransferClient(Session session, PeerID peerId, AvailableTreeSet treeSet)
	{
		this.session = session;
		this.peerId = peerId;
		this.treeSet = treeSet;
		
		try
		{
			// Failure to open the channel is logged and not rethrown.
			channel = session.startChannel(DataTransferProfile.URI);
			LOG.debug("Data Tranfer client channel opened");
		}
		catch (BEEPError e)
		{
			LOG.fatal("BEEPError", e);
		}
		catch (BEEPException e)
		{
			LOG.fatal("BEEPException", e);
		}
		
	}

	public ShareableTree requestTree(TreeRequest request)
	{		
		OutputDataStream out = new OutputDataStream();
		
		try
		{
			out.add(new BufferSegment(MessageFactory.encodeMessage(request)));
			// The stream is marked complete before sending, so the whole encoded request goes out
			// as a single finished MSG.
			out.setComplete();

			Reply reply = new Reply();
			channel.sendMSG(out, reply);

			// Only the first reply is taken; the switch below turns it into a tree for RPY or into
			// null for ERR and any other type.
			Message message = reply.getNextReply();
			
			switch (message.getMessageType()) {
				case Message.MESSAGE_TYPE_RPY :
					// RPY: if it was a file then we should save it, and the request should update the
					// data model
					return getTreeResponse(message);
				case Message.MESSAGE_TYPE_ERR :
					// ERR: most likely the peer did not have the resource requested
					LOG.warn("Peer did not have the requested resource");
					break;
				default :
					LOG.warn("Enexpected BEEP response type '" + "' from peer.");
			}
		}
		catch (BEEPException e)
		{
			LOG.error("send failed", e);
		}
		catch (IOException e)
		{
			LOG.error("send failed", e);
		}
		return null;
	}
	
	public void requestPiece(PieceRequest request)
	{
		LOG.warn("NYI");
	}
	
	private ShareableTree getTreeResponse(Message message)
	{
		try
		{
			byte [] b = getMessage(message);
			// A null here means a segment failed to read, so no partial bytes are ever decoded.
			if (b == null)
			{
				return null;
			}
			BEncodeableMessage reply = MessageFactory.decodeMessage(b);
			if (reply instanceof TreeResponse) {
				return ((TreeResponse) reply).getTree();
			}
			else
			{
				LOG.warn("Unexpected response type recieved in dtata transfer response: " + reply.getClass().getName());
				return null;
			}
		}
		catch (Exception e)
		{
			// Any exception from reading or decoding is logged here and ends as a null tree.
			LOG.warn(null, e);
		}
		return null;
	}
	
	/**
	 * get the message data that has been sent in a Message
	 * @param message the message to read
	 * @return message bytes, or null if reading failed
	 * @throws IOException
	 */
	private byte[] getMessage(Message message) throws IOException
	{
		// Unlike the helper in AvailabilityClient, a read error here abandons the whole message by
		// returning null instead of skipping one segment.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputDataStream ds = message.getDataStream();

		for (;;)
		{
			try
			{
				BufferSegment bs = ds.waitForNextSegment();

				if (bs == null)
				{
					break;
				}

				baos.write(bs.getData());
			}
			catch (InterruptedException e)
			{
				// An interrupt terminates the session, but reading continues until the null
				// segment that ends the message.
				session.terminate(e.getMessage());
				continue;
			}
			catch (IOException e)
			{
				LOG.warn("IOException", e);
				return null;
			}
		}

		return baos.toByteArray();
	}
}
