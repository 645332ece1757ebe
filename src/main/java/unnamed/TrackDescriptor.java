package unnamed;

/**
 * One track of a MediaSource.
 */
public class TrackDescriptor {
	/** Elementary stream id. */
	public int id;
	/** Object type indication: 32 MPEG-4 visual, 108 JPEG, 109 PNG, ... */
	public int codec;
	/** Stream type: 4 visual, 5 audio, ... */
	public int kind;
	public int bufferSize;
	/** Decoder specific info, or null. */
	public byte[] extraData;
}
