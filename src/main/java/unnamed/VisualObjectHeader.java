package unnamed;

import java.io.IOException;

/**
 * An MPEG-4 Visual VisualObject header (start code 0x1B5): verid and priority, the object type
 * (1 = video) and the video signal type, followed for a video object by the video object (box)
 * that holds its layer header.
 */
public class VisualObjectHeader {
	public boolean identified;
	public int verid;
	public int priority;
	public int type = 1;
	public boolean signalType;
	public int videoFormat;
	public boolean fullRange;
	public boolean colourDescription;
	public int colourPrimaries;
	public int transferCharacteristics;
	public int matrixCoefficients;
	public ExtendedBox box;

	public VisualObjectHeader(ExtendedBox box) {
		this.box = box;
	}

	public VisualObjectHeader(BitStream bs) throws IOException {
		if (bs.readBits(32) != 0x1B5)
			throw new IOException("No MPEG-4 visual object header");
		identified = bs.readBoolean();
		if (identified) {
			verid = bs.readBits(4);
			priority = bs.readBits(3);
		}
		type = bs.readBits(4);
		if (type == 1 || type == 2) {
			signalType = bs.readBoolean();
			if (signalType) {
				videoFormat = bs.readBits(3);
				fullRange = bs.readBoolean();
				colourDescription = bs.readBoolean();
				if (colourDescription) {
					colourPrimaries = bs.readBits(8);
					transferCharacteristics = bs.readBits(8);
					matrixCoefficients = bs.readBits(8);
				}
			}
		}
		// next_start_code: a 0 bit, then 1 bits up to the byte boundary
		bs.readBit();
		bs.skipBits((8 - bs.getBitPosition() % 8) % 8);
		if (type == 1)
			box = new ExtendedBox(bs);
	}

	public void write(BitStream bs) {
		bs.writeInt32(0x1B5);
		bs.writeBoolean(identified);
		if (identified) {
			bs.writeBitsValue(verid, 4);
			bs.writeBitsValue(priority, 3);
		}
		bs.writeBitsValue(type, 4);
		if (type == 1 || type == 2) {
			bs.writeBoolean(signalType);
			if (signalType) {
				bs.writeBitsValue(videoFormat, 3);
				bs.writeBoolean(fullRange);
				bs.writeBoolean(colourDescription);
				if (colourDescription) {
					bs.writeBitsValue(colourPrimaries, 8);
					bs.writeBitsValue(transferCharacteristics, 8);
					bs.writeBitsValue(matrixCoefficients, 8);
				}
			}
		}
		bs.writeBit(0);
		bs.padBits(true);
		if (box != null) {
			box.write(bs);
			bs.padBits(true);
		}
	}
}
