/*
 * Holds one float, read from or written to a BitStream as 32 bits.
 */
package unnamed;

/**
 * SFFloat field value: a 32-bit float.
 */
public class ByteNode extends ElementNode {
	public float value;

	public ByteNode( final float value ) {
		this.value = value;
	}

	public ByteNode( final BitStream stream ) {
		value = stream.readFloat();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeFloat(value);
	}

	public boolean equals( final Object o ) {
		// Float.compare makes NaN equal NaN and keeps 0.0 apart from -0.0, matching hashCode's bit
		// pattern.
		return o instanceof ByteNode && Float.compare(((ByteNode) o).value, value) == 0;
	}

	public int hashCode() {
		return Float.floatToIntBits(value);
	}
}
