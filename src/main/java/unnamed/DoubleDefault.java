/*
 * Holds one SFTime value, read from and written to a BitStream as a single double.
 */
package unnamed;

/**
 * SFTime field value: a 64-bit double, in seconds.
 */
public class DoubleDefault extends ElementNode {
	public double value;

	public DoubleDefault( final double value ) {
		this.value = value;
	}

	public DoubleDefault( final BitStream stream ) {
		value = stream.readDouble();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeDouble(value);
	}

	public boolean equals( final Object o ) {
		// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
		// consistent with Double.hashCode below.
		return o instanceof DoubleDefault && Double.compare(((DoubleDefault) o).value, value) == 0;
	}

	public int hashCode() {
		return Double.hashCode(value);
	}
}
