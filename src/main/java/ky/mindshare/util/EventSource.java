/*
 * Delivers each fired event synchronously, on the caller's thread, to every registered EventSync
 * in registration order.
 */
package ky.mindshare.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventSource implements IEventSource {
	protected List eventSyncs=Collections.synchronizedList(new LinkedList());
	public void fireEvent(String event) {
		fireEvent(new ControllerEvent(event,this,null));
	}
	public void fireEvent(String event, Object attachment) {
		fireEvent(new ControllerEvent(event,this,attachment));
	}
	public void fireEvent(ControllerEvent evt) {
		// The list lock is held during delivery, so other threads' add and remove calls wait until
		// all syncs have run.
		synchronized(eventSyncs) {
			for(Iterator i=eventSyncs.iterator();i.hasNext();) {
				((EventSync)i.next()).processEvent(evt);
			}
		}
	}
	public void addSync(EventSync c) {
		// A sync already present by equals is not added again.
		if(!eventSyncs.contains(c))
			eventSyncs.add(c);
	}
	public void removeSync(EventSync c) {
		eventSyncs.remove(c);
	} 
	public void removeAllSyncs() {
		eventSyncs.clear(); 
	}
	public boolean isSync(EventSync node) {
		return eventSyncs.contains(node);
	}
}
