/*
 * Runs a worker thread that pulls samples from a BaseDecoder and writes each one to the attached
 * PacketSink. The thread runs until the source returns null, stop is called or an exception
 * occurs; it then closes the source and finishes the sink. attachSink sets the sink before
 * starting the thread, so run always has a sink.
 */
package unnamed;

public class PacedPump implements PacketSource, Runnable {
	private BaseDecoder source;
	private PacketSink sink;
	private Thread worker;
	private volatile boolean stopped;
	private boolean paced;

	public PacedPump(BaseDecoder aSource, boolean paced) {
		source = aSource;
		this.paced = paced;
	}

	public void stop() {
		stopped = true;
		if (sink != null) {
			// Interrupting the sink as well as setting the flag lets a worker that is inside a
			// sink call notice stop.
			sink.interrupt();
		}
		Thread thread = worker;
		if (thread != null) {
			// Waits for the worker in 50 ms slices; an interrupt restores the interrupt flag and
			// gives up waiting.
			while (thread.isAlive()) {
				try {
					thread.join(50L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	public void run() {
		try {
			Object lastPacket  = null;
			// This local flag hides the field and records whether the start time has been sent, so
			// that happens only on the first sample.
			boolean paced = false;
			while (!stopped) {
				FileSampleData fd = source.nextSample();
				if (stopped ||
						fd == null) {
					return;
				}
				// Scales the sample's verticalDpi by 1000 and rounds, e.g. 1.2345 gives 1235; this
				// value is the write offset.
				long offset = Math.round(1000.0 * fd.verticalDpi);

				if ((this.paced) && (!paced)) {
					paced = true;
					sink.setStartTime(offset);
				}
				// Padded samples also pass their own timestamp to the sink.
				if (fd.padded) {
					sink.write(fd.getData(), 0, fd.width, offset, true, fd.timestamp);
				} else {
					sink.write(fd.getData(), 0, fd.width, offset, true);
				}

			}
		} catch (Exception e) {
		} finally {
			try {
				source.close();
			} catch (Exception ignored) {
			}
			sink.finish();
			worker = null;
		}
	}

	public void attachSink(PacketSink printSink) {
		sink = printSink;
		worker = new Thread(this);
		worker.start();
	}
}
