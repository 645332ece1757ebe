package unnamed;

/**
 * SFRotation field value: axis x, y, z and angle w, as 32-bit floats.
 */
public class ArrayNode extends ElementNode {
	public float x;
	public float y;
	public float z;
	public float w;

	public ArrayNode( final BitStream stream ) {
		x = stream.readFloat();
		y = stream.readFloat();
		z = stream.readFloat();
		w = stream.readFloat();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeFloat(x);
		stream.writeFloat(y);
		stream.writeFloat(z);
		stream.writeFloat(w);
	}

	public boolean equals( final Object o ) {
		if ( !(o instanceof ArrayNode) ) {
			return false;
		}
		final ArrayNode r = (ArrayNode) o;
		return Float.compare(r.x, x) == 0 && Float.compare(r.y, y) == 0 && Float.compare(r.z, z) == 0 && Float.compare(r.w, w) == 0;
	}

	public int hashCode() {
		return ((Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z)) * 31 + Float.floatToIntBits(w);
	}
}
