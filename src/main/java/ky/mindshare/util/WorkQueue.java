/*
 * Fixed pool of worker threads, started in the constructor, that take Runnables from one shared
 * FIFO list and run them. execute appends under the list's monitor and wakes one waiting worker,
 * and workers block while the list is empty.
 */
package ky.mindshare.util;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class WorkQueue {
    private final int nThreads;
    private final PoolWorker[] threads;
    private final LinkedList queue;
    private final Logger log = Logger.getLogger(WorkQueue.class);
    
    public WorkQueue(int nThreads) {
        this.nThreads = nThreads;
        queue = new LinkedList();
        threads = new PoolWorker[nThreads];
        for (int i=0; i<nThreads; i++) {
             threads[i] = new PoolWorker();
             threads[i].start();
        }
    }

    public void execute(Runnable r) {
    	//add a runnable to the worker threads queue for processing
        synchronized(queue) {
            queue.addLast(r);
            // Waking a single worker is enough, since only one task was added.
            queue.notify();
        }
    }

    /**
     * A simple worker thread that runs continuously taking the front of the queue and processing it.
     */
    private class PoolWorker extends Thread {
        public void run() {
            Runnable r;
            while (true) {
                synchronized(queue) {
                    // Rechecking after each wakeup matters because another worker may have taken
                    // the task first; an interrupt is ignored and the wait resumes.
                    while (queue.isEmpty()) {
                        try {
                            queue.wait();
                        }
                        catch (InterruptedException ignored) {
                        }
                    }
                    r = (Runnable) queue.removeFirst();
                }
                try {
                    r.run();
                }
                catch (RuntimeException e) {
                    log.warn("A task executing on a worker thread caused this Runtime Exception", e);
                }
            } 
        }
    }
}
