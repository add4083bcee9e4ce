/*
 * Downloads wanted trees one at a time on a background thread. Each pass asks the shared
 * AvailableTreeSet for the next wanted tree and picks a source peer from its availabilities. It
 * then looks up that peer's ClientSessionManager in the session table, requests the tree through
 * that manager's DataTransferClient, and replaces the entry in the set with the result. Between
 * passes the thread waits on a lock until treeWanted, fired by the tree set it registered with, or
 * close wakes it. A fetch with no source or a failed download skips the wait and starts the next
 * pass at once.
 */
package ky.mindshare.core.beep.client.xfer;

import java.util.Hashtable;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.GroupshareChangeListener;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.beep.ClientSessionManager;
import ky.mindshare.core.message.TreeAvailability;
import ky.mindshare.core.message.TreeRequest;

import org.apache.log4j.Logger;

public class TreeFetchThread extends Thread implements GroupshareChangeListener
{
	private static final Logger LOG = Logger.getLogger(TreeFetchThread.class);
	
	private AvailableTreeSet treeSet;
	/**
	 * Maps a peer ID (the source set on each TreeAvailability) to that peer's
	 * ClientSessionManager.
	 */
	private Hashtable openSessions;
	private Object lock = new Object();
	/**
	 * Set by close(); the run loop checks it at the top of each pass and again before waiting.
	 */
	boolean close = false;
	/** Set under the lock by treeWanted, so a tree wanted while one downloads is not missed. */
	private boolean wanted = false;

	public TreeFetchThread(AvailableTreeSet treeSet, Hashtable openSessions)
	{
		this.treeSet = treeSet;
		this.openSessions = openSessions;
		treeSet.addGroupshareChangedListener(this);
		start();
	}
	
	public void run()
	{
		LOG.debug("Tree Fetch Thread started");
		while (!close)
		{
			// A null means nothing is wanted, so the pass goes straight to the wait.
			ShareableTree tree = treeSet.nextWanted();
			if (tree != null)
			{
				LOG.debug("fetching wanted tree '" + tree.uri.getUser() + "'");					  
    			TreeRequest request = new TreeRequest(tree.uri, tree.getVersion());

    			TreeAvailability availability = tree.chooseSource();
    			if (availability == null)
    			{
    				continue;
    			}
    			assert availability.getSource() != null;
				ClientSessionManager manager = 
					(ClientSessionManager) openSessions.get(availability.getSource());
				
    			ShareableTree result = manager.getDataTransferClient().requestTree(request);
    			if (result == null)
    			{
    				LOG.debug("Tree download failed, trying again...");
    				continue;
    			}
    			LOG.info("Tree succesfully downloaded");
    			treeSet.replaceTree(result);
			}
			
			synchronized (lock)
			{
				try
				{
					LOG.debug("Fetch Thread idle...");
					// Waits only when nothing was wanted or closed since the last wake-up.
					if (!wanted && !close)
						lock.wait();
					wanted = false;
					LOG.debug("Fetch Thread working...");
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		LOG.debug("Stopping Tree Fetch Thread.");
	}
	
	public void close()
	{
		close = true;
		treeSet.removeGroupshareChangedListener(this);
		synchronized (lock)
		{
			// A thread already waiting is woken and sees close; if it has not reached the wait
			// yet, the close check before wait() stops it from blocking.
			lock.notify();
		}
	}

	/* (non-Javadoc)
	 * @see ky.mindshare.core.GroupshareChangeListener#viewChange()
	 */
	public void viewChange()
	{
	}

	/* (non-Javadoc)
	 * @see ky.mindshare.core.GroupshareChangeListener#treeAvailabilityChanged(ky.mindshare.core.message.TreeAvailability)
	 */
	public void treeAvailabilityChanged(TreeAvailability availability)
	{
	}

	/* (non-Javadoc)
	 * @see ky.mindshare.core.GroupshareChangeListener#treeWanted()
	 */
	public void treeWanted()
	{
		LOG.debug("waking up tree fetch thread");
		synchronized (lock)
		{
			wanted = true;
			lock.notify();
		}
	}
}
