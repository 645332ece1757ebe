package unnamed;

public class PacketHeader2 {

	private int version;
	private int padding;
	private int extension;
	private int csrcCount;
	private int marker;
	private int payloadType;
	public int sequenceNumber;
	public long timestamp;
	public long duration;
	private int extensionLength;

	private int[] history = new int[64];
	private int[] scratch = new int[64];

	public PayloadFormat payload;

	/**
	 * Parses the header and hands the rest of the packet to a copy of the given payload.
	 */
	public PacketHeader2(byte[] buffer, int offset, int length, PayloadFormat prototype) {

		if (length < 12) { return; }	// runt

		int limit = offset + length;
		offset = parseHeader(buffer, offset, limit);
		if (offset < 0) { return; }	// header runs past the end of the packet
		payload = prototype.createEmpty();
		payload.loadSample(buffer, offset, limit - offset);

	}

	public PacketHeader2(byte[] buffer, int length, PayloadFormat payload) {
		this(buffer, 0, length, payload);
	}
		
	/** 
	 * Parses the RTP fixed header fields and returns the offset of the payload,
	 * or -1 if the header does not fit within the limit.
	 */
	private int parseHeader(byte[] buffer, int offset, int limit) {

		version = buffer[offset+0] >> 6 & 0x03;
		this.padding = buffer[offset+0] >> 5 & 0x01;
		this.extension = buffer[offset+0] >> 4 & 0x01;
		this.csrcCount = buffer[offset+0] & 0x0F;

		this.marker = buffer[offset+1] >> 7 & 0x01;
		this.payloadType = buffer[offset+1] & 0x7F;

		this.sequenceNumber = (((int)buffer[offset+2] & 0xFF) << 8) |((int)buffer[offset+3] & 0xFF);
		this.timestamp = (((long)buffer[offset+4]&0xFF) << 24) | (((long)buffer[offset+5]&0xFF) << 16) | (((long)buffer[offset+6]&0xFF)<<8) | ((long)buffer[offset+7]&0xFF);
		this.duration = (((long)buffer[offset+8]&0xFF) << 24) | (((long)buffer[offset+9]&0xFF) << 16) | (((long)buffer[offset+10]&0xFF)<<8) | ((long)buffer[offset+11]&0xFF);

		offset += 12;

		// the header length is potentially variable depending on how many contributing sources
		// are present (up to 15) plus an extension block.

		// extension header
		offset += (this.csrcCount*4);
		if (this.extension == 1) {
			offset += 2;
			if (offset + 2 > limit || offset + 2 > buffer.length) { return -1; }
			this.extensionLength = ((((int)buffer[offset+0]) & 0xFF) << 8) | ((int)buffer[offset+1] & 0xFF);
			offset += 2 + this.extensionLength * 4;
		}

		if (offset > limit) { return -1; }

		return offset;
	}

	public boolean isLast() { return this.marker == 1; }
}
