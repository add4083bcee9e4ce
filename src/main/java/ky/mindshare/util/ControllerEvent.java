/*
 * Event record carrying a name, its source and optional data; the two-argument constructor leaves
 * attachment null.
 */
package ky.mindshare.util;

public class ControllerEvent {
	public String event=null;
	public Object source=null;
	public Object attachment=null;

	public ControllerEvent(String event, Object source, Object data) {
		super();
		this.event = event;
		this.source = source;
		this.attachment = data;
	}
	public ControllerEvent(String event, EventSource source) {
		super();
		this.event = event;
		this.source = source;
	}
}
