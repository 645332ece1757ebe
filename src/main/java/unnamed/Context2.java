package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * The access-unit channel of one elementary stream. Its producer (a PacketSource) writes access
 * units into it as a PacketSink; the stream's decoder reads them in order. The queue is bounded:
 * a write waits while it is full. Fragments written without the marker are joined until the one
 * that carries it.
 */
public class Context2 implements PacketSink {
	/** The elementary stream id. */
	public final int streamId;
	/** Time of the first access unit, set by a paced producer; -1 until then. */
	public volatile long startTime = -1;
	private final int capacity;
	private final LinkedList queue = new LinkedList();
	private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
	private boolean finished;
	private boolean closed;
	private boolean interrupted;

	public Context2(int streamId, int capacity) {
		this.streamId = streamId;
		this.capacity = capacity;
	}

	/** -1 at the end of the stream or once closed, 0 while none is queued, else the count queued. */
	public synchronized int poll() throws IOException {
		if (closed)
			return -1;
		if (!queue.isEmpty())
			return queue.size();
		return finished ? -1 : 0;
	}

	/** The next access unit without taking it, or null. */
	public synchronized CacheFrame peek() throws IOException {
		return closed || queue.isEmpty() ? null : (CacheFrame) queue.getFirst();
	}

	/** Waits for the next access unit and takes it; null at the end of the stream or once closed. */
	public synchronized CacheFrame take() throws IOException {
		while (queue.isEmpty() && !finished && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IOException("interrupted");
			}
		}
		if (closed || queue.isEmpty())
			return null;
		notifyAll();
		return (CacheFrame) queue.removeFirst();
	}

	/** The consumer is done: queued units are dropped and a waiting producer fails. */
	public synchronized void close() {
		closed = true;
		queue.clear();
		notifyAll();
	}

	public void write(byte[] data, int offset, int length, long time, boolean marker) throws IOException {
		write(data, offset, length, time, marker, time);
	}

	public synchronized void write(byte[] data, int offset, int length, long time, boolean marker, long extra)
			throws IOException {
		fragments.write(data, offset, length);
		if (!marker)
			return;
		byte[] unit = fragments.toByteArray();
		fragments.reset();
		while (queue.size() >= capacity && !closed && !interrupted) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IOException("interrupted");
			}
		}
		if (closed || interrupted)
			throw new IOException("Channel " + streamId + " stopped");
		queue.addLast(new CacheFrame(unit, unit.length, time, time, true));
		notifyAll();
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public synchronized void finish() {
		finished = true;
		notifyAll();
	}

	public synchronized void interrupt() {
		interrupted = true;
		notifyAll();
	}
}
