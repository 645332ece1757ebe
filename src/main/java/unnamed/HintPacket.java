package unnamed;

import java.util.Vector;

/**
 * One RTP packet of a hint sample: its header fields and how its payload is built. When written,
 * the payload comes from a PayloadFormat; when read back, from the data constructors of the hint
 * sample, kept as SampleChunks (a chunk with no data names bytes of a media sample).
 */
public class HintPacket {
	public int payloadType;

	public int sequenceNumber;

	public int marker;

	public boolean sync;

	/** Time of the packet after the time of its hint sample, in clock-rate units. */
	public int relativeTime;

	private int maxSize;

	private PayloadFormat payload;

	public final Vector chunks = new Vector();

	public HintPacket(int payloadType, int sequenceNumber, int maxSize, PayloadFormat payload) {
		this.payloadType = payloadType;
		this.sequenceNumber = sequenceNumber;
		this.maxSize = maxSize;
		this.payload = payload;
	}

	/**
	 * Puts bytes of data from offset on into the payload, as many as fit in the largest packet
	 * with its 12-byte RTP header. sampleNumber is the media sample they are from (-1: none).
	 * Returns the count taken, 0 when the packet is full.
	 */
	public int fill(byte[] data, int offset, int sampleNumber, boolean sync, long time) {
		int taken = payload.setData(data, offset, sampleNumber, maxSize - 12, time);
		if (taken > 0) {
			if (payload.getEntryCount() == 1) {
				this.sync = sync;
			}
			marker = payload.getLastFlag();
			payload.visit(this);
		}
		return taken;
	}

	/**
	 * The chunks of the payload, header first.
	 */
	public Vector getChunks() {
		if (payload != null && chunks.isEmpty()) {
			for (int i = 0; i < payload.getSampleCount(); i++) {
				chunks.addElement(payload.getSample(i));
			}
		}
		return chunks;
	}

	/** Size of the packet with its RTP header. */
	public int getSize() {
		int size = 12;
		for (int i = 0; i < getChunks().size(); i++) {
			size += ((SampleChunk) chunks.elementAt(i)).length;
		}
		return size;
	}
}
