/*
 * Keeps six parallel 16-entry tables indexed by one payload index: media type, encoding name,
 * static payload type, clock rate, object type indication and stream type. findPayloadIndex maps a
 * media type value (the same values the streamTypes table holds) and an object type, plus two
 * flags, to that index. Each getter reads one table and returns a fixed fallback for an
 * out-of-range index. Only indices 0 to 4 carry a static payload type and a clock rate; every
 * other entry holds -1 in both tables.
 */
package unnamed;

public class RtpPayloadTypes {
	private static final String[] mediaTypes;
	private static final String[] encodingNames;
	private static final int[] staticPayloadTypes;
	private static final int[] clockRates;
	private static final int[] objectTypeIndications;
	private static final int[] streamTypes;

	static {
		// Entry i of every table describes the same payload. For example, index 0 is audio,
		// "G723", static type 4, clock rate 8000, object type 193 and stream type 5.
		mediaTypes = new String[16];
		mediaTypes[ 0] = "audio";
		mediaTypes[ 1] = "audio";
		mediaTypes[ 2] = "image";
		mediaTypes[ 3] = "video";
		mediaTypes[ 4] = "video";
		mediaTypes[ 5] = "video";
		mediaTypes[ 6] = "application";
		mediaTypes[ 7] = "video";
		mediaTypes[ 8] = "audio";
		mediaTypes[ 9] = "audio";
		mediaTypes[10] = "application";
		mediaTypes[11] = "application";
		mediaTypes[12] = "application";
		mediaTypes[13] = "video";
		mediaTypes[14] = "audio";
		mediaTypes[15] = "audio";
	}

	static {
		encodingNames = new String[16];
		encodingNames[ 0] = "G723";
		encodingNames[ 1] = "MPA";
		encodingNames[ 2] = "JPEG";
		encodingNames[ 3] = "MPV";
		encodingNames[ 4] = "H263";
		encodingNames[ 5] = "H263-1998";
		encodingNames[ 6] = "parityfec";
		encodingNames[ 7] = "MP4V-ES";
		encodingNames[ 8] = "mpeg4-generic";
		encodingNames[ 9] = "MP4A-LATM";
		encodingNames[10] = "mpeg4-flexmux";
		encodingNames[11] = "mpeg4-bifs";
		encodingNames[12] = "mpeg4-od";
		encodingNames[13] = "enc-generic-mp4";
		encodingNames[14] = "enc-generic-mp4";
		encodingNames[15] = "enc-generic-mp4";
	}

	static {
		// A -1 marks a payload with no static payload type, which RtpTrackReader treats as
		// dynamic.
		staticPayloadTypes = new int[16];
		staticPayloadTypes[ 0] = 4;
		staticPayloadTypes[ 1] = 14;
		staticPayloadTypes[ 2] = 26;
		staticPayloadTypes[ 3] = 32;
		staticPayloadTypes[ 4] = 34;
		staticPayloadTypes[ 5] = -1;
		staticPayloadTypes[ 6] = -1;
		staticPayloadTypes[ 7] = -1;
		staticPayloadTypes[ 8] = -1;
		staticPayloadTypes[ 9] = -1;
		staticPayloadTypes[10] = -1;
		staticPayloadTypes[11] = -1;
		staticPayloadTypes[12] = -1;
		staticPayloadTypes[13] = -1;
		staticPayloadTypes[14] = -1;
		staticPayloadTypes[15] = -1;
	}

	static {
		// A -1 leaves the clock rate open, and RtpTrackReader then takes the rate from its reader
		// instead.
		clockRates = new int[16];
		clockRates[ 0] = 8000;
		clockRates[ 1] = 90000;
		clockRates[ 2] = 90000;
		clockRates[ 3] = 90000;
		clockRates[ 4] = 90000;
		clockRates[ 5] = -1;
		clockRates[ 6] = -1;
		clockRates[ 7] = -1;
		clockRates[ 8] = -1;
		clockRates[ 9] = -1;
		clockRates[10] = -1;
		clockRates[11] = -1;
		clockRates[12] = -1;
		clockRates[13] = -1;
		clockRates[14] = -1;
		clockRates[15] = -1;
	}

	static {
		objectTypeIndications = new int[16];
		objectTypeIndications[ 0] = 193;
		objectTypeIndications[ 1] = 107;
		objectTypeIndications[ 2] = 108;
		objectTypeIndications[ 3] = 106;
		objectTypeIndications[ 4] = 194;
		objectTypeIndications[ 5] = 194;
		objectTypeIndications[ 6] = 0;
		objectTypeIndications[ 7] = 32;
		objectTypeIndications[ 8] = 64;
		objectTypeIndications[ 9] = 64;
		objectTypeIndications[10] = 0;
		objectTypeIndications[11] = 255;
		objectTypeIndications[12] = 255;
		objectTypeIndications[13] = 32;
		objectTypeIndications[14] = 64;
		objectTypeIndications[15] = 107;
	}

	static {
		streamTypes = new int[16];
		streamTypes[ 0] = 5;
		streamTypes[ 1] = 5;
		streamTypes[ 2] = 4;
		streamTypes[ 3] = 4;
		streamTypes[ 4] = 4;
		streamTypes[ 5] = 4;
		streamTypes[ 6] = 0;
		streamTypes[ 7] = 4;
		streamTypes[ 8] = 5;
		streamTypes[ 9] = 5;
		streamTypes[10] = 0;
		streamTypes[11] = 3;
		streamTypes[12] = 1;
		streamTypes[13] = 4;
		streamTypes[14] = 5;
		streamTypes[15] = 5;
	}

	/**
	 * Out-of-range indices, including the -1 that findPayloadIndex returns for unknown types,
	 * yield "unknown".
	 */
	public static String getEncodingName(int index) {
		if ((index < 0) || (index >= encodingNames.length)) {
			return "unknown";
		}
		return encodingNames[index];
	}

	/**
	 * Returns the first index whose static type equals type. A search for -1 returns 5, the first
	 * entry without a static type.
	 */
	public static int indexOfStaticPayloadType(int type) {
		for (int i = 0; i < 16; i++) {
			if (staticPayloadTypes[i] == type) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Used by getPayloadTypeFor. With both flags false it never yields 9, 13, 14 or 15.
	 */
	private static final int findPayloadIndexDefault(int mediaType, int objectType) {
		return findPayloadIndex(mediaType, objectType, false, false);
	}

	/**
	 * hasDecoderConfig is checked before hasExtension. Indices 4, 6 and 10 are never returned
	 * here.
	 */
	public static int findPayloadIndex(
	    int mediaType,
	    int objectType,
	    boolean hasDecoderConfig,
	    boolean hasExtension) {
		switch (mediaType) {
			case 5:
				switch (objectType) {
					case 102:
					case 103:
					case 104:
					case 105:
					case 107:
						if (hasDecoderConfig) {
							return 15;
						}

						return 1;

					// Example for media type 5 and object type 64: a decoder config gives 14
					// ("enc-generic-mp4"), otherwise the extension flag gives 9 ("MP4A-LATM"), and
					// neither flag gives 8 ("mpeg4-generic").
					case 64:
						if (hasDecoderConfig) {
							return 14;
						} else if (hasExtension) {
							return 9;
						}
						return 8;

					case 193:
						return 0;

				}

				return -1;

			case 4:
				switch (objectType) {
					case 106:
						return 3;

					case 194:
						return 5;

					case 108:
						return 2;

					// Object type 32 moves from 7 ("MP4V-ES") to 13 when a decoder config is
					// present.
					case 32:
						if (hasDecoderConfig) {
							return 13;
						}

						return 7;

					// Object types 96 to 101 share index 3 with object type 106.
					case 96:
					case 97:
					case 98:
					case 99:
					case 100:
					case 101:
						return 3;

				}

				return -1;

			// Media types 3 and 1 each map to one entry, whatever the object type.
			case 3:
				return 11;

			case 1:
				return 12;
		}

		return -1;
	}

	/**
	 * Matching ignores case and stops at the first hit, so "enc-generic-mp4" always resolves to 13
	 * even though 14 and 15 share that name. A null name matches nothing and gives -1.
	 */
	public static int indexOfEncodingName(String encoding) {
		for (int i = 0; i < 16; i++) {
			if (encodingNames[i].equalsIgnoreCase(encoding)) {
				return i;
			}
		}
		return -1;
	}

	public static String getMediaType(int index) {
		if ((index < 0) || (index >= mediaTypes.length)) {
			return "unknown";
		}
		return mediaTypes[index];
	}

	/**
	 * Out of range gives 0, the same value stored at indices 6 and 10.
	 */
	public static int getObjectTypeIndication(int index) {
		if ((index < 0) || (index >= objectTypeIndications.length)) {
			return 0;
		}
		return objectTypeIndications[index];
	}

	public static int getStreamType(int index) {
		if ((index < 0) || (index >= streamTypes.length)) {
			return 0;
		}
		return streamTypes[index];
	}

	public static int getClockRate(int index) {
		if ((index < 0) || (index >= clockRates.length)) {
			return -1;
		}
		return clockRates[index];
	}

	public static int getStaticPayloadType(int index) {
		if ((index < 0) || (index >= staticPayloadTypes.length)) {
			return -1;
		}
		return staticPayloadTypes[index];
	}

	/**
	 * Example: media type 4 with object type 106 gives index 3 and payload type 32. Media type 5
	 * with object type 64 gives index 8, whose entry is -1.
	 */
	public static int getPayloadTypeFor(int mediaType, int objectType) {
		int index = findPayloadIndexDefault(mediaType, objectType);
		if ((index < 0) || (index >= staticPayloadTypes.length)) {
			return -1;
		}
		return staticPayloadTypes[index];
	}

	/**
	 * True when the default lookup finds no index, or finds one without a static payload type.
	 */
	public static boolean isUnsupported(int mediaType, int objectType) {
		return getPayloadTypeFor(mediaType, objectType) == -1;
	}

	/**
	 * An index of -1 fails getStaticPayloadType's range check, which returns -1, so the result is
	 * false.
	 */
	public static boolean hasStaticPayloadType(int index) {
		return getStaticPayloadType(index) != -1;
	}
}
