package ky.mindshare.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Queues runnables so they can be run together on the thread that calls run().
 */
public class RunQueue implements Runnable {
	private List runQueue=Collections.synchronizedList(new LinkedList());
	public void run() {
		// Unlocked check; a runnable added afterward waits for the next call.
		if(!runQueue.isEmpty()) {
			List list=null;
			// Only the dequeue is locked, so tasks run after release and may queue more work for a
			// later run().
			synchronized (runQueue) {
				//take the queued commands
				int size=runQueue.size();
				list=new ArrayList(size);
				for(int i=0;i<size;i++) {
					list.add(runQueue.remove(0));
				}
			}
	 		//run the commands
			for(int i=0;i<list.size();i++) {
				((Runnable)list.get(i)).run();
			}
			list.clear();
			list=null;
		}
	}
	/**
	 * Flush the command queue instead of doing just a single thing
	 */
	public void flush() {
		Runnable r=null;
		synchronized (runQueue) {
			// Tasks run while the lock is held, so doLater from another thread blocks until the
			// flush ends.
			while(!runQueue.isEmpty()) {
				r=(Runnable)runQueue.remove(0);
				r.run();
			}
		}
	}
	public void runNext() {
		Runnable r=dequeue();
		if(r!=null) {
			r.run();
		}
	}
	private Runnable dequeue() {
		synchronized (runQueue) {
			if(!runQueue.isEmpty()) {
				return (Runnable)runQueue.remove(0);
			} else {
				return null;
			}
		} 
	}
	public void doLater(Runnable r) {
		runQueue.add(r);
	} 
	public int size() {
		return runQueue.size();
	}
	public boolean isEmpty() {
		return runQueue.isEmpty();
	}
	public void clear() { 
		runQueue.clear();
	}

}
