package unnamed;

/**
 * One access unit handed to TrackWriter.writeBuffer: its bytes, decoding time in seconds
 * (duration), composition time in seconds, sync flag (time) and degradation priority (flags).
 */
public class FrameBuffer {
	public byte[] data;

	public int length;

	public double duration, compositionTime;

	public boolean time;

	public int flags;

	public FrameBuffer(byte[] data, int length, double decodeTime, double compositionTime, boolean sync, int flags) {
		this.data = data;
		this.length = length;
		this.duration = decodeTime;
		this.compositionTime = compositionTime;
		this.time = sync;
		this.flags = flags;
	}
}
