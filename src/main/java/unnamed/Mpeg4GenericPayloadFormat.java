package unnamed;

/**
 * MPEG-4 streams over RTP as mpeg4-generic (RFC 3640), AAC in its hbr or lbr mode: the
 * AU-headers-length (16 bits), one AU header per access unit (AU-size, then AU-index for the
 * first and AU-index-delta for the next, widths from the config), padded to a byte, then the
 * access units. A piece of an access unit travels alone, with the size of the whole unit.
 */
public class Mpeg4GenericPayloadFormat extends PayloadFormat {
	private final RtpMpeg4Config config;

	public Mpeg4GenericPayloadFormat(RtpMpeg4Config config) {
		this.config = config;
	}

	public PayloadFormat createEmpty() {
		return new Mpeg4GenericPayloadFormat(config);
	}

	public void configure(SdpMediaDescription description) {
		config.writeParams(description);
		if (description.getConfigData() != null) {
			description.setParameter("config", SdpGenerator.toHex(description.getConfigData()));
		}
	}

	private int headerBits(int count) {
		return config.sizeLength + config.indexLength + (count - 1) * (config.sizeLength + config.indexDeltaLength);
	}

	protected int headerLength(int count) {
		return 2 + (headerBits(count) + 7) / 8;
	}

	protected byte[] payloadHeader() {
		int bits = headerBits(units.size());
		BitStream bs = new BitStream(headerLength(units.size()));
		bs.writeBitsValue(bits, 16);
		for (int i = 0; i < units.size(); i++) {
			bs.writeBitsValue(((SampleChunk) units.elementAt(i)).data.length, config.sizeLength);
			bs.writeBitsValue(0, i == 0 ? config.indexLength : config.indexDeltaLength);
		}
		return bs.buffer;
	}

	protected int readPayloadHeader(byte[] data, int offset, int end) {
		BitStream bs = new BitStream(data, offset, end);
		int bits = bs.readBits(16);
		int[] sizes = new int[bits / config.sizeLength + 1];
		int count = 0;
		for (int read = 0; read < bits; count++) {
			sizes[count] = bs.readBits(config.sizeLength);
			int index = count == 0 ? config.indexLength : config.indexDeltaLength;
			bs.skipBits(index);
			read += config.sizeLength + index;
		}
		int position = offset + 2 + (bits + 7) / 8;
		for (int i = 0; i < count; i++) {
			int length = Math.min(sizes[i], end - position);
			units.addElement(new SampleChunk(data, position, length));
			position += length;
		}
		return offset + 2 + (bits + 7) / 8;
	}
}
