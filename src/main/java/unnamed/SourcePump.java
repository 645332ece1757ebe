/*
 * Runs a worker thread that reads CacheFrames from an ElementaryStream and writes each one to the
 * attached PacketSink, using the frame's end as its time. The thread runs until the stream returns
 * null, stop is called or an error occurs, and then it finishes the sink. attachSink sets the sink
 * and starts the worker. stop closes the source and interrupts the sink before it joins the
 * thread.
 */
package unnamed;

import java.io.IOException;

public class SourcePump
		implements PacketSource, Runnable {
	private int channel;
	private ElementaryStream source;
	private PacketSink sink;
	private volatile boolean stopped;
	private Thread worker;
	private boolean paced;

	public SourcePump(int aChannelId, ElementaryStream aSource, boolean paced)
			throws IOException {
		channel = aChannelId;
		source = aSource;
		this.paced = paced;
	}

	public void stop() {
		// A second stop returns at once, so close and interrupt happen only once.
		if (stopped) {
			return;
		}
		stopped = true;
		if (source != null) {
			try {
				source.close();
			} catch (Exception e) {
			}
		}
		if (sink != null) {
			try {
				sink.interrupt();
			} catch (Exception ignored) {
			}
		}
		Thread thread = worker;
		if (thread != null) {
			while (thread.isAlive()) {
				try {
					thread.join(50L);
				} catch (InterruptedException e) {
				}
			}
		}
		source = null;
	}

	public void run() {
		try {
			Object lastPacket  = null;
			boolean paced = false;
			while (!stopped) {
				CacheFrame packet = source.readFrame();
				if (stopped || packet == null) {
					return;
				}
				// When pacing is on, only the first frame's end is sent as the sink's start time;
				// the local flag hides the field.
				if (!this.paced || paced)
					;
				else {
					paced = true;
					sink.setStartTime(packet.end);
				}
				sink.write(packet.data, 0, packet.size, packet.end, true);

			}
		} catch (Exception e) {
		} finally {
			sink.finish();
			worker = null;
		}
	}

	public void attachSink(PacketSink abus) {
		sink = abus;
		worker = new Thread(this);
		worker.start();
	}
}
