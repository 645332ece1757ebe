package unnamed;

import java.io.IOException;

/**
 * Receiver of one stream's access units, in time order (times in milliseconds).
 */
public interface PacketSink {
	void write(byte[] data, int offset, int length, long time, boolean marker) throws IOException;

	/** extra: the decoding time stamp where it differs from time. */
	void write(byte[] data, int offset, int length, long time, boolean marker, long extra) throws IOException;

	/** Called once, before the first write, by the stream that sets the clock. */
	void setStartTime(long time);

	/** No more access units follow. */
	void finish();

	/** Unblocks a waiting write, as the stream is being stopped. */
	void interrupt();

	/**
	 * A network stream's sender says, in each of its reports, its wall-clock time (ms) at the
	 * stream's time base: returns how far (ms) to move this stream's times back to keep them on
	 * the time of the first report.
	 */
	default long estimateDelay(long delay) {
		return 0;
	}

	/** As estimateDelay, for a stream whose times follow its sender's: moves the times written next. */
	default void adjustDelay(long delay) {
	}

	/** Bytes of access units waiting in the sink. */
	default int usedBytes() {
		return 0;
	}

	/** Bytes the sink holds when full. */
	default int totalBytes() {
		return 0;
	}
}
