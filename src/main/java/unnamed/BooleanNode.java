/*
 * Holds an SFColor value as three floats, read and written through the bit stream in red, green,
 * blue order.
 */
package unnamed;

/**
 * SFColor field value: red, green and blue as 32-bit floats.
 */
public class BooleanNode extends ElementNode {
	public float red;
	public float green;
	public float blue;

	public BooleanNode( final float red, final float green, final float blue ) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public BooleanNode( final BitStream stream ) {
		red = stream.readFloat();
		green = stream.readFloat();
		blue = stream.readFloat();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeFloat(red);
		stream.writeFloat(green);
		stream.writeFloat(blue);
	}

	public boolean equals( final Object o ) {
		if ( !(o instanceof BooleanNode) ) {
			return false;
		}
		final BooleanNode c = (BooleanNode) o;
		// Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
		// which keeps equals consistent with hashCode's floatToIntBits.
		return Float.compare(c.red, red) == 0 && Float.compare(c.green, green) == 0 && Float.compare(c.blue, blue) == 0;
	}

	public int hashCode() {
		return (Float.floatToIntBits(red) * 31 + Float.floatToIntBits(green)) * 31 + Float.floatToIntBits(blue);
	}
}
