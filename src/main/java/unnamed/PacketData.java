package unnamed;

import java.io.IOException;

/**
 * Access units held in memory, written to the sink as soon as it is attached.
 */
public class PacketData implements PacketSource {
	private int count;
	private byte[][] data;
	private int[] lengths;
	private long[] times;
	private boolean isClockRef;
	private volatile boolean stopped;
	/** Set when the media source refused this stream. */
	public boolean rejected;

	public PacketData( final int count, final byte[][] data, final int[] lengths, final long[] times, final boolean isClockRef ) {
		this.count = count;
		this.data = data;
		this.lengths = lengths;
		this.times = times;
		this.isClockRef = isClockRef;
	}

	/**
	 * The clock reference stream sets the sink's start time from its first unit. The sink is
	 * finished on every exit.
	 */
	public void attachSink( final PacketSink sink ) {
		try {
			for ( int i = 0; i < count && !stopped; i++ ) {
				if ( i == 0 && isClockRef ) {
					sink.setStartTime(times[0]);
				}
				sink.write(data[i], 0, lengths[i], times[i], true);
			}
		}
		catch ( IOException e ) {
		}
		finally {
			sink.finish();
		}
	}

	public void stop() {
		stopped = true;
	}
}
