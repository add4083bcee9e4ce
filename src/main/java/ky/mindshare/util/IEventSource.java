/*
 * Contract for publishing ControllerEvents to registered EventSync receivers and for managing that
 * receiver list.
 */
package ky.mindshare.util;

public interface IEventSource {
	public void fireEvent(String event);
	public void fireEvent(String event, Object attachment);
	public void fireEvent(ControllerEvent evt);
	public void addSync(EventSync c);
	public void removeSync(EventSync c);
	public void removeAllSyncs();
	public boolean isSync(EventSync node);
}
