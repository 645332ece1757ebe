package unnamed;

/**
 * What the receiver reports of one stream: the sender's last report (RTCP SR) and the receive
 * counts, built into an RTCP receiver report (RR) with one report block.
 */
public class ReportState {
	private long sourceSsrc;
	private int fraction;
	private int lost;
	private int highestSequence;
	private int jitter;
	/** The middle 32 bits of the last sender report's NTP time, and when it came (ms). */
	private long lastReport;
	private long lastReportArrival = -1;

	public synchronized void recordTimestamp(long ntp) {
		lastReport = (ntp >>> 16) & 0xffffffffL;
		lastReportArrival = System.currentTimeMillis();
	}

	/** A packet came at time (ms) from the source ssrc: the source the report block is about. */
	public synchronized void recordRtt(long time, long ssrc) {
		sourceSsrc = ssrc;
	}

	/**
	 * The counts of the receive thread: fraction lost (of 256) since the last interval,
	 * cumulative packets lost, extended highest sequence number, interarrival jitter. Without a
	 * report the counts stay.
	 */
	public synchronized void recordReceiverReport(boolean hasReport, int fraction, int lost, int highestSequence, int jitter) {
		if (!hasReport)
			return;
		this.fraction = fraction;
		this.lost = lost;
		this.highestSequence = highestSequence;
		this.jitter = jitter;
	}

	/**
	 * The receiver report of ssrc: the delay since the last sender report in 1/65536 s.
	 */
	public synchronized Box2 buildReport(int ssrc) {
		int delay = lastReportArrival < 0 ? 0 : (int) ((System.currentTimeMillis() - lastReportArrival) * 65536 / 1000);
		return new SampleTable2(ssrc, (int) sourceSsrc, fraction, lost, highestSequence, jitter, (int) lastReport, delay);
	}
}
