/*
 * Holds a two-float field value, read and written as x then y, each a 32-bit float.
 */
package unnamed;

/**
 * SFVec2f field value: two 32-bit floats.
 */
public class ObjectNode extends ElementNode {
	public float x;
	public float y;

	public ObjectNode( final float x, final float y ) {
		this.x = x;
		this.y = y;
	}

	public ObjectNode( final BitStream stream ) {
		x = stream.readFloat();
		y = stream.readFloat();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeFloat(x);
		stream.writeFloat(y);
	}

	public boolean equals( final Object o ) {
		// Float.compare counts NaN as equal to itself and 0.0 as unequal to -0.0, so equality
		// agrees with the bit-based hashCode.
		return o instanceof ObjectNode && Float.compare(((ObjectNode) o).x, x) == 0 && Float.compare(((ObjectNode) o).y, y) == 0;
	}

	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}
}
