/*
 * Event source whose deferred tasks run one at a time on its single worker thread.
 */
package ky.mindshare.util;

public class AutonomousProcess extends EventSource {
	protected WorkQueue runQueue=new WorkQueue(1);
	
	public AutonomousProcess() { 
		super();
	}
	
	public void doLater(Runnable r) { runQueue.execute(r); } 
}
