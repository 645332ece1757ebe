package unnamed;

/**
 * What an ES descriptor of a session is built from: ids, types, buffer size, bitrates and the
 * decoder config bytes.
 */
public class StreamDescriptor {
	public int streamId;
	public int streamType;
	public int objectType;
	public int bufferSize;
	public int maxBitrate;
	public int avgBitrate;
	public byte[] configBytes;
	public Object extra;

	public StreamDescriptor(int streamId, int streamType, int objectType, int bufferSize, int maxBitrate,
			int avgBitrate, byte[] configBytes, Object extra) {
		this.streamId = streamId;
		this.streamType = streamType;
		this.objectType = objectType;
		this.bufferSize = bufferSize;
		this.maxBitrate = maxBitrate;
		this.avgBitrate = avgBitrate;
		this.configBytes = configBytes;
		this.extra = extra;
	}
}
