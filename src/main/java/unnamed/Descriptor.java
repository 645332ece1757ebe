package unnamed;

import java.io.IOException;

/**
 * The decoder specific info of an MPEG-4 Visual stream: the VisualObjectSequence header (start
 * code 0x1B0) with its profile and level, and the visual object header that follows it.
 */
public class Descriptor extends RawBox {
	public int profileLevelIndication;
	public VisualObjectHeader header;

	public Descriptor() {
	}

	public Descriptor(int profileLevelIndication, VisualObjectHeader header) {
		this.profileLevelIndication = profileLevelIndication;
		this.header = header;
	}

	public void parse(BitStream bs) throws IOException {
		int start = bs.getBitPosition();
		if (bs.readBits(32) != 0x1B0)
			throw new IOException("No MPEG-4 visual object sequence header");
		profileLevelIndication = bs.readBits(8);
		// user data of the sequence, if any, is skipped
		new UserDataBlock(bs);
		header = new VisualObjectHeader(bs);
		int end = bs.getBitPosition();
		bs.seekToBit(start);
		data = bs.readByteArray((end - start + 7) / 8 * 8);
		bs.seekToBit(end);
	}

	public void write(BitStream bs) {
		bs.writeInt32(0x1B0);
		bs.writeBitsValue(profileLevelIndication, 8);
		header.write(bs);
	}

	public void writeData() {
		if (data != null)
			super.writeData();
		else
			write(this.stream);
	}

	public int getDataLength() {
		if (data != null)
			return data.length;
		BitStream bs = new BitStream(new byte[2048]);
		write(bs);
		return (bs.getBitPosition() + 7) / 8;
	}
}
