package unnamed;

/**
 * MPEG audio (MP3) over RTP, static payload type 14 (RFC 2250): a 4-byte header of 16 zero bits
 * and the offset of the payload's first byte in its frame, then whole frames or one piece of a
 * frame.
 */
public class MpaPayloadFormat extends PayloadFormat {
	/** Of a received payload: where in its frame the payload's first byte is. */
	private int fragmentOffset;

	public PayloadFormat createEmpty() {
		return new MpaPayloadFormat();
	}

	protected int headerLength(int count) {
		return 4;
	}

	protected byte[] payloadHeader() {
		int offset = ((SampleChunk) units.elementAt(0)).start;
		return new byte[] { 0, 0, (byte) (offset >> 8), (byte) offset };
	}

	protected int readPayloadHeader(byte[] data, int offset, int end) {
		fragmentOffset = (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
		// Whole frames follow each other, each from its own header; a piece of a frame is alone.
		for (int position = offset + 4; position < end;) {
			int length = fragmentOffset == 0 ? frameLength(data, position, end) : 0;
			length = length <= 0 || length > end - position ? end - position : length;
			units.addElement(new SampleChunk(data, position, length));
			position += length;
		}
		return offset + 4;
	}

	/**
	 * Each whole frame is timed after the packet by the samples of the frames before it.
	 */
	public BlockEntry getEntry(int sampleNo) {
		BlockEntry entry = super.getEntry(sampleNo);
		if (entry != null && fragmentOffset == 0) {
			for (int i = 0; i < sampleNo; i++) {
				SampleChunk unit = (SampleChunk) units.elementAt(i);
				entry.timeValue += header(unit.data, unit.start, unit.start + unit.length)[1];
			}
			SampleChunk unit = (SampleChunk) units.elementAt(sampleNo);
			entry.timeScale = header(unit.data, unit.start, unit.start + unit.length)[0];
		}
		return entry;
	}

	/**
	 * Sample rate and samples of the MPEG audio frame at position, or zeros where no frame header
	 * is.
	 */
	private static int[] header(byte[] data, int position, int end) {
		if (end - position < 4 || (data[position] & 0xff) != 0xff || (data[position + 1] & 0xe0) != 0xe0) {
			return new int[2];
		}
		int version = (data[position + 1] >> 3) & 3;
		int layer = (data[position + 1] >> 1) & 3;
		int rateIndex = (data[position + 2] >> 2) & 3;
		if (version == 1 || layer == 0 || rateIndex == 3) {
			return new int[2];
		}
		int rate = new int[] { 44100, 48000, 32000 }[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		int samples = layer == 3 ? 384 : layer == 2 || version == 3 ? 1152 : 576;
		return new int[] { rate, samples };
	}

	/**
	 * Bytes of the MPEG audio frame at position, from its header; 0 where none is.
	 */
	private static int frameLength(byte[] data, int position, int end) {
		int[] header = header(data, position, end);
		if (header[0] == 0) {
			return 0;
		}
		int version = (data[position + 1] >> 3) & 3;
		int layer = (data[position + 1] >> 1) & 3;
		int bitrateIndex = (data[position + 2] >> 4) & 15;
		int padding = (data[position + 2] >> 1) & 1;
		int[] kbps = layer == 3 ? (version == 3 ? new int[] { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }
				: new int[] { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 })
				: version == 3 ? (layer == 2 ? new int[] { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }
						: new int[] { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 })
						: new int[] { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		if (bitrateIndex == 0 || bitrateIndex == 15) {
			return 0;
		}
		if (layer == 3) {
			return (12 * kbps[bitrateIndex] * 1000 / header[0] + padding) * 4;
		}
		return header[1] / 8 * kbps[bitrateIndex] * 1000 / header[0] + padding;
	}
}
