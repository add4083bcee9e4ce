/*
 * Keeps a BEEP session alive by opening an echo-profile channel and, on its own thread, sending a
 * short keep-alive MSG every 15 seconds while the session is active. Each echoed reply is read to
 * its end before the next sleep. The thread stops when the session is no longer active, when it is
 * interrupted, or on the first send or read failure. If the channel cannot be opened, the thread
 * is never started.
 */
package ky.mindshare.core.beep.client.echo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;
import org.beepcore.beep.lib.Reply;

public class EchoKeepAlive extends Thread
{
	private static final Logger LOG = Logger.getLogger(EchoKeepAlive.class);
	
	private Channel channel;
	
	/**
	 * @param session
	 */
	public EchoKeepAlive(Session session)
	{
		try
		{
			channel = session.startChannel("http://xml.resource.org/profiles/NULL/ECHO");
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
	 * Send an echo keep-alive to the peer every 15 seconds while the session is active
	 */
	public void run()
	{
		LOG.debug("Keep-alive thread started.");
		while (channel.getSession().getState() == Session.SESSION_STATE_ACTIVE)
		{
			try
			{
				Thread.sleep(15000);
			}
			catch (InterruptedException e)
			{
				LOG.debug("Ping thread Interupted.", e);
				return;
			}
			
			// The session may have closed during the 15 s sleep, so its state is checked again
			// before sending.
			if (channel.getSession().getState() == Session.SESSION_STATE_ACTIVE)
			{
				try
				{
					Reply reply = new Reply();
					channel.sendMSG(new StringOutputDataStream("keep-alive"), reply);

					// make sure we read all the data from the recieved message
					Message message = reply.getNextReply();
					InputStream is = message.getDataStream().getInputStream();

					while (is.read() != -1)
					{
					}
				}
				catch (BEEPException e)
				{
					LOG.debug("Sending echo data failed, terminating ping thread.", e);
					return;
				}
				catch (IOException e)
				{
					LOG.error("read failed", e);
					return;
				}

			}
		}
		LOG.debug("Keep-alive thread finished.");
	}
}
