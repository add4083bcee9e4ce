/*
 * Opens a BEEP channel on the availability profile to one peer and, on its own thread, keeps
 * asking that peer which trees it holds. Each round sends a get-availability MSG and drains every
 * reply. ANS replies are decoded through MessageFactory, and each TreeAvailability is stamped with
 * the peer's ID before it is added to the shared AvailableTreeSet. The thread is started only
 * after the channel opens, and its loop ends once the channel leaves the active state.
 */
package ky.mindshare.core.beep.client.availability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.beep.profile.availability.AvailabilityProfile;
import ky.mindshare.core.message.BEncodeableMessage;
import ky.mindshare.core.message.MessageFactory;
import ky.mindshare.core.message.PieceAvailability;
import ky.mindshare.core.message.TreeAvailability;

import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.BEEPInterruptedException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.InputDataStream;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;
import org.beepcore.beep.lib.Reply;
import org.beepcore.beep.util.BufferSegment;

public class AvailabilityClient extends Thread
{
	private static final Logger LOG = Logger.getLogger(AvailabilityClient.class);
	
	private static final String REQUEST = "get-availability";
	
	private Session session;
	private Channel channel;
	private AvailableTreeSet treeSet;
	/**
	 * ID of the polled peer, written into each received TreeAvailability as its source;
	 * TreeFetchThread later uses that source to look up a session.
	 */
	private PeerID peerId;

	/**
	 * @param session
	 */
	public AvailabilityClient(Session session, PeerID peerId, AvailableTreeSet treeSet)
	{
		assert peerId != null;
		this.session = session;
		this.peerId = peerId;
		this.treeSet = treeSet;
			
		try
		{
			// If opening the channel fails, the error is only logged, start() is never reached and
			// no polling thread runs.
			channel = session.startChannel(AvailabilityProfile.URI);
			start();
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

	/**
	 * Repeatedly request availability from the peer while the channel is active
	 */
	public void run()
	{
		LOG.debug("Availability client started.");
		// Each pass is one request/response round; the channel state is checked again only between
		// rounds.
		while (channel.getState() == Channel.STATE_ACTIVE)
		{
			// A fresh Reply per round collects the replies to exactly this one MSG.
			Reply reply = new Reply();
			try
			{
				channel.sendMSG(new StringOutputDataStream(REQUEST), reply);
				LOG.debug("Availability request sent.");
			}
			catch (BEEPException e)
			{
				LOG.error("Send failed:", e);
				// no reply comes for a request that was not sent
				continue;
			}
			
			// loop until done
			try
			{
				// One request may be answered by several ANS messages; each is taken in turn until
				// the Reply reports no more.
				while (reply.hasNext())
				{
					Message nextReply = reply.getNextReply();

					if (nextReply.getMessageType() == Message.MESSAGE_TYPE_ANS)
					{
						try
						{
							BEncodeableMessage message = MessageFactory.decodeMessage(getMessage(nextReply.getDataStream()));
							LOG.debug("Availability Message recieved and decoded.");
							if (message instanceof TreeAvailability)
							{
								TreeAvailability availability = (TreeAvailability) message;
								// The decoded message carries no sender, so the source is set from
								// this client's peer before the tree set sees it.
								availability.setSource(peerId);
								treeSet.addAvailability(availability);								
							}
							else if (message instanceof PieceAvailability)
							{								
							}
						}
						catch (Exception e)
						{
							LOG.warn("Message decode failed: '" + new String(getMessage(nextReply.getDataStream())) + "'", e);
						}					
					}
					else
					{
						// Non-ANS replies, such as the NUL that ends an ANS series or an ERR, are
						// only logged; reading their body also drains the stream.
						LOG.debug("Message recieved, type:" + nextReply.getMessageType() 
							+ ", size: " + nextReply.getDataStream().available()
							+ ", Contents: '" + new String(getMessage(nextReply.getDataStream())) + "'");
					}
				}
				LOG.debug("Message Ended");
			}
			catch (BEEPInterruptedException e)
			{
				LOG.error("Interupted while waiting for ext reply", e);
			}
		}
	}

	/**
	 * get the message that has been sent in an InputDataStream
	 * @param ds the contents of the message
	 * @return message bytes
	 */
	private byte[] getMessage(InputDataStream ds)
	{
		// Segments are appended in arrival order until waitForNextSegment returns null, which
		// marks the end of the message; a message with no data gives an empty array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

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
				// An interrupt ends the whole session but reading goes on to the end marker; an
				// IOException drops only that segment and keeps the rest.
				session.terminate(e.getMessage());
				continue;
			}
			catch (IOException e)
			{
				LOG.warn("IOException", e);
				continue;
			}
		}

		return baos.toByteArray();
	}
}
