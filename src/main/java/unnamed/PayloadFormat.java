package unnamed;

import java.util.Vector;

/**
 * An RTP payload format: how the bytes of access units go into the payload of one packet
 * (setData), and how they come out of a received payload (loadSample). One instance holds the
 * payload of one packet; createEmpty gives the next. The payload is read out as chunks: the
 * payload header first, when the format has one, then one chunk per access unit or fragment.
 */
public abstract class PayloadFormat {
	/** The access units in this payload, or the one fragment, as SampleChunks. */
	protected final Vector units = new Vector();

	/** 1 when the last unit ends its access unit. */
	protected int lastFlag;

	/**
	 * The format of a payload index of RtpPayloadTypes, or null for one that cannot be packed.
	 */
	public static PayloadFormat create(int payloadIndex, RawBox config) {
		switch (payloadIndex) {
			case 1:
				return new MpaPayloadFormat();
			case 2:
				return new HintSampleData();
			case 7:
				return new VisualPayloadFormat(new RtpMpeg4Config(payloadIndex, config));
			case 8:
				return new Mpeg4GenericPayloadFormat(new RtpMpeg4Config(payloadIndex, config));
		}
		return null;
	}

	/**
	 * Sets the format parameters of the media description.
	 */
	public void configure(SdpMediaDescription description) {
	}

	public void attach(int trackId, RawBox box) {
	}

	public void visit(HintPacket packet) {
	}

	public abstract PayloadFormat createEmpty();

	/** Bytes of the payload header before count units: none here. */
	protected int headerLength(int count) {
		return 0;
	}

	protected byte[] payloadHeader() {
		return new byte[0];
	}

	/**
	 * Reads the payload header at offset, adds a unit for each access unit or fragment that
	 * follows, up to end, and returns the position after the header. Here: no header, one unit.
	 */
	protected int readPayloadHeader(byte[] data, int offset, int end) {
		units.addElement(new SampleChunk(data, offset, end - offset));
		return offset;
	}

	/** Whether several whole access units may share a payload. */
	protected boolean aggregates() {
		return true;
	}

	/**
	 * Takes bytes of data from start on, as many as fit in size bytes of payload: an access unit
	 * is cut only when it is alone in the payload, and several go together only whole and where the
	 * format allows it. extra is the media sample number the bytes are from (-1: none). Returns the
	 * count taken, 0 when the payload has no room for them.
	 */
	public int setData(byte[] data, int start, int extra, int size, long ts) {
		int length = data.length - start;
		if (units.isEmpty()) {
			size -= headerLength(1);
			if (size <= 0) {
				return 0;
			}
			lastFlag = 1;
			if (length > size) {
				length = size;
				lastFlag = 0;
			}
		} else if (!aggregates() || lastFlag == 0 || start != 0 || ((SampleChunk) units.elementAt(0)).start != 0
				|| getDataSize() - headerLength(units.size()) + headerLength(units.size() + 1) + length > size) {
			return 0;
		}
		units.addElement(new SampleChunk(data, start, length, extra));
		return length;
	}

	/**
	 * Reads a received payload of length bytes at offset.
	 */
	public int loadSample(byte[] data, int offset, int length) {
		units.removeAllElements();
		readPayloadHeader(data, offset, offset + length);
		return length;
	}

	public SampleChunk getSample(int sampleId) {
		int first = headerLength(units.size()) > 0 ? 1 : 0;
		if (sampleId == 0 && first == 1 && !units.isEmpty()) {
			byte[] header = payloadHeader();
			return new SampleChunk(header, 0, header.length);
		}
		if (sampleId >= first && sampleId < units.size() + first) {
			return (SampleChunk) units.elementAt(sampleId - first);
		}
		return null;
	}

	public int getSampleCount() {
		return units.isEmpty() ? 0 : units.size() + (headerLength(units.size()) > 0 ? 1 : 0);
	}

	public int getDataSize() {
		int size = units.isEmpty() ? 0 : headerLength(units.size());
		for (int i = 0; i < units.size(); i++) {
			size += ((SampleChunk) units.elementAt(i)).length;
		}
		return size;
	}

	public int getLastFlag() {
		return lastFlag;
	}

	public int getEntryCount() {
		return units.size();
	}

	public SampleFragment getFragment(int sampleNo) {
		if (sampleNo < 0 || sampleNo >= units.size()) {
			return null;
		}
		SampleChunk unit = (SampleChunk) units.elementAt(sampleNo);
		byte[] bytes = new byte[unit.length];
		System.arraycopy(unit.data, unit.start, bytes, 0, unit.length);
		return new SampleFragment(bytes, unit.length);
	}
}
