/*
 * Holds one SFBool value that reads and writes as a single bit; equality and hash follow that
 * value, so true hashes to 1 and false to 0.
 */
package unnamed;

/**
 * SFBool field value: one bit.
 */
public class BoolOperand extends ElementNode {
	public boolean value;

	public BoolOperand( final boolean value ) {
		this.value = value;
	}

	public BoolOperand( final BitStream stream ) {
		value = stream.readBoolean();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeBoolean(value);
	}

	public boolean equals( final Object o ) {
		return o instanceof BoolOperand && ((BoolOperand) o).value == value;
	}

	public int hashCode() {
		return value ? 1 : 0;
	}
}
