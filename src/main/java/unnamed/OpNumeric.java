package unnamed;

/**
 * SFDouble field value: a 64-bit double.
 */
public class OpNumeric extends ElementNode {
	public double value;

	public OpNumeric( final BitStream stream ) {
		value = stream.readDouble();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeDouble(value);
	}
}
