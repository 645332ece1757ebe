/*
 * Plays out received packets on a timed schedule. This thread checks the PacketHeader2 entries in
 * the queue shared with MediaSender about every 50 ms. Headers whose timestamp has become due go
 * to the PacketSink with a delay computed from the stream clock. An optional ControlConnection
 * passes feedback to onFeedback, which adjusts that delay. Callers configure the receiver with
 * connect, setStatsSink and setTimeBase, call start, and call close to stop it.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

// ============================================================================
// StreamReceiver
// Receives track data from the network
// ============================================================================
public class StreamReceiver implements Runnable, Lifecycle, FeedbackListener {
    private long timestampBits;
    private long clockRate;
    private Vector queue;
    private MediaSender sender;
    private ControlConnection controlConn;
    private int seqNum = 0;
    private int blockSize;
    private PacketSink statsSink;
    private volatile boolean stopped;
    private int lastSeq = -1;
    private long baseTime = -1;
    private boolean rateAdaptive;
    private long baseTs;
    private long lastSample;
    private long offset;
    private boolean timeBaseSet = false;
    private long minTs = 9223372036854775807L;
    private long maxTs = -9223372036854775808L;
    private long nowTs;
    private int adaptState;
    private long estimate;
    private Thread thread;
    private boolean spike;
    private PayloadFormat currentBlock;
    public boolean connected;
    /**
      Creates a new StreamReceiver.
     */
    public StreamReceiver(SessionConfig config, boolean feedback,
			    boolean rateAdaptive) throws IOException {
	clockRate = config.clockRate;
	blockSize = config.getBlockSize();
	queue = new Vector(100);
	this.rateAdaptive = rateAdaptive;

	if (feedback) {
	    controlConn = new ControlConnection(this);
	}

	sender = new MediaSender(config, queue, controlConn);
    }

    private long scheduleDelay(long _time) {
	if (!timeBaseSet) {
	    timeBaseSet = true;

	    // The first call fixes the base: the time given to setLastSeq if there is one, otherwise
	    // this first timestamp, which then maps to 0 ms.
	    baseTs = (baseTime != -1) ? baseTime : _time;

	    if (rateAdaptive) {
		long delay = 1000L * (_time - baseTs) / clockRate;
		statsSink.setStartTime(delay);
	    }
	}

	// Converts clock ticks since the base into milliseconds and subtracts the feedback offset;
	// e.g. clockRate 90000, 180000 ticks and offset 100 give 2000 - 100 = 1900.
	long delay = 1000L * (_time - baseTs) / clockRate
			- offset;

	return delay;
    }

    /**
      Stops receiving data from the network.
     */
    public void close() {
	if (statsSink != null) {
	    statsSink.interrupt();
	}

	// statsSink is interrupted and the sender and control threads stopped before the flush thread
	// is told to stop and joined. An interrupt while joining keeps the flag set and stops the
	// wait.
	sender.stopThread();

	if (controlConn != null) {
	    controlConn.stopThread();
	}

	stopped = true;

	Thread joinThread = thread;

	if (joinThread != null) {
	    while (joinThread.isAlive()) {
		try {
		    joinThread.join(50);

		} catch (InterruptedException ex) {
		    Thread.currentThread().interrupt();
		    break;
		}
	    }
	}
    }

    private void trimQueue(PacketHeader2 header) {
	long timestamp = header.timestamp;

	// The head packet is incomplete, so this scans the following packets that share its timestamp.
	// A different timestamp before any last packet drops the i packets in front of it.
	for (int i = 1; i < queue.size(); i++) {
	    PacketHeader2 next = (PacketHeader2) queue.elementAt(i);

	    if (next.timestamp != timestamp) {
		for (int j = 0; j < i; j++) {
		    queue.removeElementAt(0);
		}

		return;
	    }

	    if (next.isLast()) {
		// Without gaps the sequence numbers are consecutive: head 10 and a last packet 12 at index
		// 2 give 12 - 10 = 2, so all three are delivered in order. With a gap, such as 13 at index
		// 2, the group is dropped only once more packets follow it; otherwise it waits for the
		// next pass.
		if ((next.sequenceNumber - header.sequenceNumber) == i) {
		    for (int j = 0; j <= i; j++) {
			header = (PacketHeader2) queue.firstElement();
			queue.removeElementAt(0);
			deliver(header);
		    }

		} else if (queue.size() > i + 1) {
		    for (int j = 0; j <= i; j++) {
			queue.removeElementAt(0);
		    }
		}

		return;
	    }
	}
    }

    /**
      Callback for feedback packets.
     */
    public void onFeedback(IndexChunk feedback) {
	if (statsSink != null) {
	    // Feedback time minus the media time of the feedback's duration since the base, both in
	    // milliseconds.
	    long delay = feedback.getTimeMillis()
			    - 1000L * (feedback.duration - baseTs)
			    / clockRate;

	    if (rateAdaptive) {
		if (timeBaseSet) {
		    statsSink.adjustDelay(delay);
		}

	    } else if (baseTime == -1) {
		// Without rate adaptation, the offset is tracked only when setLastSeq gave no base time.
		// The first sample is skipped, and the second seeds estimate as 16 times the sample. A
		// sample more than 100 ms from the previous one is ignored once, and the next one is taken
		// regardless.
		long exactDelay = statsSink.estimateDelay(delay);

		if (adaptState == 0) {
		    adaptState++;

		} else {
		    if (adaptState == 1) {
			estimate = 16 * exactDelay;
			adaptState++;

		    } else if (!spike && Math.abs(exactDelay - lastSample) > 100) {
			spike = true;

		    } else {
			spike = false;
			// estimate holds 16 times the offset, so the old offset is weighted 3/4 and the sample
			// 1/4: offset 200 (estimate 3200) and sample 280 give 2400 + 1120 = 3520, offset 220.
			estimate = 12 * estimate / 16 + 4 * exactDelay;
		    }

		    lastSample = exactDelay;

		    offset = estimate / 16;

		    // The offset is kept within ±1500 ms.
		    if (Math.abs(offset) > 1500) {
			offset = (offset < 0) ? -1500 : 1500;
		    }
		}
	    }
	}
    }

    public void run() {
	try {
	    long nextFlush = 0;

	    while (!stopped) {
		synchronized (queue) {
		    flushQueue();
		}

		long now = System.currentTimeMillis();

		// Sleeps 50 ms minus the time since the previous pass, but at least 10 ms; e.g. 15 ms
		// since the last pass gives a 35 ms sleep. The first pass, with nextFlush 0, sleeps 10 ms.
		long delay = 50 - (now - nextFlush);
		nextFlush = now;

		if (delay < 10) {
		    delay = 10;
		}

		try {
		    Thread.sleep(delay);

		} catch (InterruptedException ex) {}
	    }

	} catch (Exception e) {

	} finally {

	    // The sink is finished when the thread ends, whether through close or through an
	    // exception.
	    if (statsSink != null) {
		statsSink.finish();
	    }

	    thread = null;
	}
    }

    private long unwrapTimestamp(long timestamp, int trackId) {
	// trackId is used as the bit width of the incoming value, and an input below the stored lower
	// bits counts as a wrap. With width 8 and a previous 496 (240 in the lower bits, 1 above), an
	// input of 16 is below 240. The upper part then becomes 2 and the result is (2 << 8) | 16 =
	// 528.
	long mask = (1L << trackId) - 1;
	long high = timestampBits & mask;
	long low = timestampBits >>> trackId;

	if (timestamp < high) {
	    low++;
	}

	timestampBits = (low << trackId) | timestamp;
	return timestampBits;
    }

    private void deliver(PacketHeader2 header) {
	try {
	    PayloadFormat _block = header.payload;
	    // Each payload is applied against the previously delivered one before it becomes current.
	    _block.apply(currentBlock, header.isLast());
	    currentBlock = _block;

	    for (int j = 0; j < _block.getEntryCount(); j++) {
		BlockEntry entry = _block.getEntry(j);

		long timestamp = entry.timeValue;
		long scale = entry.timeScale;

		if (scale > 0) {
		    // Rescales the entry time to the stream clock; e.g. 1024 at scale 48000 with clockRate
		    // 90000 gives 1920 ticks.
		    timestamp = timestamp * clockRate / scale;
		}

		long now = scheduleDelay(header.timestamp + timestamp);

		if (entry.hasExtra) {
		    long extraTs = entry.extraValue;
		    int bits = entry.extraSize;

		    // An IOException from a write stops delivery of the rest of this block.
		    statsSink.write(entry.data, 0, entry.length, now,
					header.isLast(),
					unwrapTimestamp(extraTs, bits));

		} else {
		    statsSink.write(entry.data, 0, entry.length, now,
					header.isLast());
		}
	    }

	} catch (IOException ex) {}
    }

    private void flushQueue() {
	// Without a sink the queue is left untouched.
	if (statsSink == null) {
	    return;
	}

	while (!queue.isEmpty()) {
	    PacketHeader2 header = (PacketHeader2)
						queue.firstElement();
	    long timestamp = header.timestamp;

	    long now = System.currentTimeMillis();
	    // minTs keeps the smallest difference seen between wall time and media time, in ms. nowTs
	    // is the media time, in ticks, that is due after a 500 ms hold: minTs 1000, now 3000 and
	    // clockRate 90000 give (3000 - 1000 - 500) × 90 = 135000.
	    long localOffset = now - timestamp * 1000L / clockRate;

	    if (localOffset < minTs) {
		minTs = localOffset;
	    }

	    nowTs = (now - minTs - 500L) * clockRate / 1000L;

	    // A head that is not yet due ends the pass and records the cutoff in maxTs; later complete
	    // heads older than that cutoff are removed without delivery.
	    if (timestamp > nowTs) {
		maxTs = nowTs;
		break;
	    }

	    // An incomplete head goes through trimQueue, and the pass ends.
	    if (!header.isLast()) {
		trimQueue(header);
		break;
	    }

	    queue.removeElementAt(0);

	    if (timestamp >= maxTs) {
		deliver(header);
	    }
	}
    }

    /**
      Sets the sink for received data.
     */
    public void setStatsSink(PacketSink statsSink) {
	this.statsSink = statsSink;

	// Shared with the control connection so that it can report the buffer fill.
	if (controlConn != null) {
	    controlConn.statsSink = statsSink;
	}
    }

    /**
      Sets the last received sequence number and its base time.
     */
    public void setLastSeq(int n, long time) {
	lastSeq = n;
	baseTime = time;
    }

    /**
      Connects the sockets to the given address.
     */
    public void connect(Transport[] sockets, InetAddress address,
 int port,
			    int port2) throws SocketException {
	connected = true;

	sender.open(sockets[0], address, port);

	// A second socket carries control packets; with only one, the control connection is dropped
	// and later calls skip it.
	if (sockets.length > 1) {
	    controlConn.open(sockets[1], address, port2);

	} else if (controlConn != null) {
	    controlConn = null;
	}
    }

    /**
      Sets a time synchronization base.
     */
    public void setTimeBase(long time) {
	sender.timeBase = time;

	if (controlConn != null) {
	    controlConn.timeBase = time;
	}
    }

    /**
      Starts receiving data.
     */
    public void start() {
	// Sender and control threads start before the flush thread; stopped is reset so the flush loop
	// runs even after an earlier close.
	sender.startThread();

	if (controlConn != null) {
	    controlConn.startThread();
	}

	stopped = false;

	thread = new Thread(this);
	thread.start();
    }
}
