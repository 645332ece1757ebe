/*
 * Holds a string field value in a bit stream: five bits give a width, that many bits give the byte
 * count, and the bytes follow.
 */
package unnamed;

/**
 * SFString field value: a 5-bit width, the byte length in that many bits, then the bytes.
 */
public class NullNode extends ElementNode {
	private String text;

	public NullNode( final String text ) {
		this.text = text;
	}

	public NullNode( final BitStream stream ) {
		// The inner read takes the 5-bit width; the outer read takes the byte count.
		final int length = stream.readBits(stream.readBits(5));
		text = stream.readFixedString(length);
	}

	public void writeBody( final BitStream stream ) {
		final byte[] bytes = ByteText.encode(text);
		// The width is the bit count of the byte length: 5 bytes give width 3, and 0 bytes give
		// width 0.
		final int width = 32 - Integer.numberOfLeadingZeros(bytes.length);
		stream.writeBitsValue(width, 5);
		stream.writeBitsValue(bytes.length, width);
		stream.writeBytes(bytes, 0, bytes.length);
	}

	public String getText() {
		return text;
	}

	public boolean equals( final Object o ) {
		return o instanceof NullNode && text.equals(((NullNode) o).text);
	}

	public int hashCode() {
		return text.hashCode();
	}
}
