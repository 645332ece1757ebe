/*
 * An in-memory transport. Packets handed to offerPacket come out of receive in arrival order, and
 * receive blocks while the queue is empty; send does nothing. close sets the closed flag, drops
 * all queued packets and wakes any waiter, and after that receive returns null.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class QueueTransport extends Transport {
	private volatile boolean closed;
	private final Vector queue = new Vector();

	public QueueTransport(int aPort, int aPacketSize) {
		super(aPort, aPacketSize);
	}

	public void close() throws IOException {
		shutdown();
	}

	private synchronized void shutdown() {
		closed = true;
		queue.removeAllElements();
		notifyAll();
	}

	private synchronized byte[] takePacket() {
		byte[] buffer = null;
		// Waits in 200 ms slices; offerPacket and shutdown wake it early through notifyAll.
		while ((!closed) && (queue.isEmpty()))
			try {
				wait(200L);
			} catch (InterruptedException e) {
				// An interrupt keeps the thread's interrupt flag and returns null, as after close.
				Thread.currentThread().interrupt();
				return null;
			}

		if (!closed) {
			buffer = (byte[]) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		return buffer;
	}

	public synchronized void offerPacket(byte[] buffer) {
		// Null buffers and packets offered after close are dropped, but waiters are still woken.
		if ((!closed) && (buffer != null))
			queue.addElement(buffer);
		notifyAll();
	}

	public byte[] receive() throws IOException {
		if (closed)
			return null;

		return takePacket();
	}

	public void send(byte[] buffer, int length, int off) throws IOException {
	}
}
