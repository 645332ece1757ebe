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
}
