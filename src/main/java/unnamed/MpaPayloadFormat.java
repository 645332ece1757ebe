package unnamed;

/**
 * MPEG audio (MP3) over RTP, static payload type 14 (RFC 2250): a 4-byte header of 16 zero bits
 * and the offset of the payload's first byte in its frame, then whole frames or one piece of a
 * frame.
 */
public class MpaPayloadFormat extends PayloadFormat {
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
		units.addElement(new SampleChunk(data, offset + 4, end - offset - 4));
		return offset + 4;
	}
}
