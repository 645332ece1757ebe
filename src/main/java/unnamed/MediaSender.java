package unnamed;

import java.util.Vector;

/**
 * The RTP receive thread of one stream: each packet is parsed with the stream's payload format and
 * put into the queue in sequence order, and its counts (loss, interarrival jitter, RFC 3550) go to
 * the control connection for the receiver reports.
 */
public class MediaSender extends DatagramWorker {
	/** Local time (ms) that arrival times count from. */
	public long timeBase;
	private final SessionConfig config;
	private final Vector queue;
	private final ControlConnection control;
	private int firstSequence = -1;
	private int maxSequence;
	private long cycles;
	private int received;
	private int expectedPrior;
	private int receivedPrior;
	private long intervalStart;
	private int fraction;
	private boolean hasTransit;
	private long transit;
	private long jitter;

	public MediaSender(SessionConfig config, Vector queue, ControlConnection control) {
		super(config.getBlockSize(), "RTP");
		this.config = config;
		this.queue = queue;
		this.control = control;
	}

	public void onPacket(byte[] data, int length) {
		PacketHeader2 header = new PacketHeader2(data, length, config.payload);
		if (header.payload == null)
			return;
		synchronized (queue) {
			int i = queue.size();
			while (i > 0 && (short) (((PacketHeader2) queue.elementAt(i - 1)).sequenceNumber - header.sequenceNumber) > 0)
				i--;
			if (i > 0 && ((PacketHeader2) queue.elementAt(i - 1)).sequenceNumber == header.sequenceNumber)
				return;
			queue.insertElementAt(header, i);
		}
		count(header);
	}

	private void count(PacketHeader2 header) {
		long now = System.currentTimeMillis();
		int sequence = header.sequenceNumber;
		if (firstSequence < 0) {
			firstSequence = maxSequence = sequence;
			intervalStart = now;
		} else if (((sequence - maxSequence) & 0xffff) < 0x8000) {
			if (sequence < maxSequence)
				cycles += 65536;
			maxSequence = sequence;
		}
		received++;
		long highest = cycles + maxSequence;
		int expected = (int) (highest - firstSequence + 1);
		if (now - intervalStart >= 1000) {
			int expectedInterval = expected - expectedPrior;
			int lostInterval = expectedInterval - (received - receivedPrior);
			fraction = expectedInterval <= 0 || lostInterval <= 0 ? 0 : (lostInterval << 8) / expectedInterval;
			expectedPrior = expected;
			receivedPrior = received;
			intervalStart = now;
		}
		// Transit time in clock units; the jitter is kept scaled by 16.
		long arrival = (now - timeBase) * config.clockRate / 1000;
		long d = arrival - header.timestamp;
		if (hasTransit)
			jitter += Math.abs(d - transit) - (jitter + 8) / 16;
		transit = d;
		hasTransit = true;
		if (control != null) {
			control.onRtt(now, header.duration);
			control.onReceiverReport(true, fraction, expected - received, (int) highest, (int) (jitter / 16));
		}
	}
}
