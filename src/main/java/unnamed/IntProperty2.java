/*
 * A 32-bit SFInt32 value that is read from and written to a BitStream and compared by its value.
 */
package unnamed;

/**
 * SFInt32 field value: a 32-bit signed integer.
 */
public class IntProperty2 extends ElementNode {
	public int value;

	public IntProperty2( final int value ) {
		this.value = value;
	}

	public IntProperty2( final BitStream stream ) {
		value = stream.readInt32();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeInt32(value);
	}

	public boolean equals( final Object o ) {
		return o instanceof IntProperty2 && ((IntProperty2) o).value == value;
	}

	public int hashCode() {
		// The value itself is the hash, so equal values hash alike, as equals requires.
		return value;
	}
}
