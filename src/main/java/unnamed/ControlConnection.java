/*
 * Handles the control side of a stream. Received packets are parsed into boxes, and feedback boxes
 * update the shared ReportState before being passed to the FeedbackListener; the report callbacks
 * feed the same state. Reports and buffer status go out only after a receiver report has arrived.
 * startThread must follow open, because the inherited receive loop ends at once without a socket.
 */
package unnamed;

import java.io.IOException;

// ============================================================================
// ControlConnection
// Control channel of a stream
// ============================================================================
public final class ControlConnection extends DatagramWorker
				    implements ReportListener {
    private final RateLimiter rateLimiter;
    private boolean active;
    private int sessionId;
    public  long timeBase;
    private final ReportState reportState = new ReportState();
    private final FeedbackListener feedbackListener;
    private int[] bufferStats = new int[1];
    public  PacketSink statsSink;
    /**
      Create a new ControlConnection.
     */
    public ControlConnection(FeedbackListener feedbackListener) {
	super(1024, null);
	this.feedbackListener = feedbackListener;
	rateLimiter = new RateLimiter(this, 1000);
    }

    /**
      Handles a received control packet.
     */
    public void onPacket(byte[] data, int length) {
	Box2 chunk;

	try {
	    // An IOException from parsing drops the packet silently, and a null result is skipped.
	    chunk = Box2.parseBox(data, 0, length);

			    if (chunk != null)
				   switch (chunk.size) {
						case 200:
				// The timestamp is recorded before the listener sees the chunk; any other size
				// value is ignored.
				reportState.recordTimestamp(((IndexChunk) chunk).timestamp);
				    feedbackListener.onFeedback((IndexChunk) chunk);
				 break;
						default:
				 break;
	    }
	} catch (IOException ex) {}
    }

    /**
      Callback for RTT reports.
     */
    public void onRtt(long time, long ssrc) {
reportState.recordRtt(time,ssrc);
    }

    /**
      Callback for receiver reports.
     */
    public void onReceiverReport(boolean hasReport, int fraction,
					int lost, int consecutive,
					int gapFraction) {
// Marks the connection active, which enables sendReport and sendBufferStatus from now on.
active = true;
reportState.recordReceiverReport(hasReport,fraction,lost,consecutive,gapFraction);
    }

    /**
      Sends the buffer fill state.
     */
    public void sendBufferStatus() {
	if (active) {
	    if (statsSink != null) {
		int elapsed = statsSink.usedBytes() / 1024;
		int bufferSize = statsSink.totalBytes() / 1024;
		// Packs used KiB into the upper 16 bits and total KiB into the lower 16; e.g. 51200 of
		// 204800 bytes gives (50 << 16) | 200 = 3277000.
		bufferStats[0] = (elapsed << 16) | bufferSize;
		send(new ArrayBox(sessionId, "PBUF", bufferStats));
	    }
	}
    }

    /**
      Sends current statistics.
     */
    public void sendReport() {
	if (active) {
	    Box2 r_box = reportState.buildReport(sessionId);
		send(r_box);
	}
    }

    /**
      Starts this connection.
     */
    public synchronized void startThread() {
	// random 32-bit session id
	sessionId = (int) (long) (Math.random() * 4.294967296E9);

	// The session id is redrawn on every start, before the receive thread and rate limiter begin.
	super.startThread();
	rateLimiter.start();
    }

    /**
      Stops this connection.
     */
    public void stopThread() {
	// The receive socket is closed and its thread joined before the rate limiter stops.
	super.stopThread();
	rateLimiter.stop();
    }
}
