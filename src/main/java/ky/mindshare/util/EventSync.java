/*
 * Receiver of ControllerEvents handed over by an event source's fireEvent calls.
 */
package ky.mindshare.util;

public interface EventSync {
	public void processEvent(ControllerEvent evt);
}
