package test;

import java.util.List;
import java.util.Vector;

import junit.framework.Assert;

import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

/** Records the events a source fires, for a test to wait on. */
public class Events implements EventSync
{
	/**
	 * These are parallel lists: the attachment at index i belongs to the name at index i.
	 */
	final List names = new Vector();
	final List attachments = new Vector();

	public synchronized void processEvent(ControllerEvent event)
	{
		names.add(event.event);
		attachments.add(event.attachment);
		notifyAll();
	}

	public synchronized int count(String name)
	{
		int count = 0;
		for (int i = 0; i < names.size(); i++) {
			count += name.equals(names.get(i)) ? 1 : 0;
		}
		return count;
	}

	/** Waits up to a minute for the event and returns its attachment. */
	public synchronized Object await(String name) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		while (!names.contains(name) && System.currentTimeMillis() < end) {
			// The wait is timed so the deadline is checked even when no event arrives.
			wait(200);
		}
		Assert.assertTrue("no " + name + " event", names.contains(name));
		// If the name fired more than once, the first event's attachment is returned.
		return attachments.get(names.indexOf(name));
	}
}
