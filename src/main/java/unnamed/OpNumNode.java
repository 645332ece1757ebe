package unnamed;

/**
 * SFImage field value: 12-bit width and height, 2-bit component count less one, then one byte
 * per component of each pixel.
 */
public class OpNumNode extends ElementNode {
	public int width;
	public int height;
	public int components;
	public byte[] pixels;

	public OpNumNode( final BitStream stream ) {
		width = stream.readBits(12);
		height = stream.readBits(12);
		components = stream.readBits(2) + 1;
		pixels = new byte[width * height * components];
		stream.readBytes(pixels, 0, pixels.length);
	}

	public void writeBody( final BitStream stream ) {
		stream.writeBitsValue(width, 12);
		stream.writeBitsValue(height, 12);
		stream.writeBitsValue(components - 1, 2);
		stream.writeBytes(pixels, 0, pixels.length);
	}
}
