package unnamed;

/**
 * SFCommandBuffer field value: a 5-bit width, the byte length in that many bits, then the coded
 * commands, kept as bytes.
 */
public class BytesProperty extends ElementNode {
	public byte[] data;

	public BytesProperty( final BitStream stream ) {
		data = new byte[stream.readBits(stream.readBits(5))];
		stream.readBytes(data, 0, data.length);
	}

	public void writeBody( final BitStream stream ) {
		final int width = 32 - Integer.numberOfLeadingZeros(data.length);
		stream.writeBitsValue(width, 5);
		stream.writeBitsValue(data.length, width);
		stream.writeBytes(data, 0, data.length);
	}
}
