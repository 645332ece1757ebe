/*
 * Finds a display name by a linear search of OBJECT_TYPES, whose entries pair with NAMES by index.
 * An unmatched type falls back to a stream-type label plus its hex value.
 */
package unnamed;

/**
 * Display names of the streamType / objectTypeIndication pairs of MPEG-4 Systems.
 */
public class CodecNames {
	/**
	 * Must stay the same length and order as NAMES.
	 */
	private static final int[] OBJECT_TYPES = { 0x01, 0x02, 0x20, 0x40, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65,
			0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0xC2 };
	private static final String[] NAMES = { "MPEG-4 Systems", "MPEG-4 Systems", "MPEG-4 Video", "MPEG-4 Audio",
			"MPEG-2 Video", "MPEG-2 Video", "MPEG-2 Video", "MPEG-2 Video", "MPEG-2 Video", "MPEG-2 Video",
			"MPEG-2 AAC", "MPEG-2 AAC", "MPEG-2 AAC", "MPEG-2 Audio", "MPEG-1 Video", "MPEG-1 Audio", "JPEG",
			"PNG", "H.263" };
	private static final String[] STREAM_TYPES = { "Unknown", "Object descriptor", "Clock reference", "Scene",
			"Visual", "Audio", "MPEG-7", "IPMP", "Object content information", "MPEG-J" };

	public static String nameOf(int streamType, int objectType) {
		for (int i = 0; i < OBJECT_TYPES.length; i++)
			if (OBJECT_TYPES[i] == objectType)
				return NAMES[i];
		// Stream type 0 or out of range gives "Unknown"; for example, stream type 5 with object
		// type 0x99 yields "Audio 0x99".
		return (streamType > 0 && streamType < STREAM_TYPES.length ? STREAM_TYPES[streamType] : STREAM_TYPES[0])
				+ " 0x" + Integer.toHexString(objectType);
	}

	public static String describe(int streamType, int objectType) {
		return nameOf(streamType, objectType) + " (stream type " + streamType + ", object type 0x"
				+ Integer.toHexString(objectType) + ")";
	}
}
