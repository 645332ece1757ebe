package unnamed;

/**
 * A run of bytes of an RTP payload: length bytes of data from start on. sampleNumber is the media
 * sample (from 1) they are in, or -1 when they are in no media sample as such (a payload header,
 * a config put before the first sample).
 */
public class SampleChunk {
	public final byte[] data;
	public final int start;
	public final int length;
	public final int sampleNumber;

	public SampleChunk(byte[] data, int start, int length) {
		this(data, start, length, -1);
	}

	public SampleChunk(byte[] data, int start, int length, int sampleNumber) {
		this.data = data;
		this.start = start;
		this.length = length;
		this.sampleNumber = sampleNumber;
	}
}
