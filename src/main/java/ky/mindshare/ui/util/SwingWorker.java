package ky.mindshare.ui.util;

/**
 * Runs construct() on a thread of its own, so long work stays off the event thread.
 */
public abstract class SwingWorker {
	public abstract Object construct();

	/**
	 * construct()'s result is dropped, and start() returns at once.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}).start();
	}
}
