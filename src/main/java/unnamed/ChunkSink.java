package unnamed;

/**
 * Chunking limit of a track being written (a chunk holds at most bufferSize bytes), and the
 * timestamps of its samples when the track is written for hinting.
 */
public class ChunkSink {
	public final int bufferSize;

	public int count;

	public long[] timestamps = new long[16];

	public ChunkSink(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void add(long timestamp) {
		if (count == timestamps.length) {
			long[] bigger = new long[2 * count];
			System.arraycopy(timestamps, 0, bigger, 0, count);
			timestamps = bigger;
		}
		timestamps[count++] = timestamp;
	}
}
