package unnamed;

/**
 * Sends a control connection's receiver report and buffer status once every period, on a thread of
 * its own.
 */
public class RateLimiter implements Runnable {
	private final ControlConnection connection;
	private final int period;
	private volatile Thread thread;

	public RateLimiter(ControlConnection connection, int period) {
		this.connection = connection;
		this.period = period;
	}

	public synchronized void start() {
		thread = new Thread(this, "RTCP reports");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null)
			t.interrupt();
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				return;
			}
			connection.sendReport();
			connection.sendBufferStatus();
		}
	}
}
