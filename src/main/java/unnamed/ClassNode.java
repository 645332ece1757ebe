package unnamed;

/**
 * SFVec3f field value: three 32-bit floats.
 */
public class ClassNode extends ElementNode {
	public float x;
	public float y;
	public float z;

	public ClassNode( final BitStream stream ) {
		x = stream.readFloat();
		y = stream.readFloat();
		z = stream.readFloat();
	}

	public void writeBody( final BitStream stream ) {
		stream.writeFloat(x);
		stream.writeFloat(y);
		stream.writeFloat(z);
	}

	public boolean equals( final Object o ) {
		if ( !(o instanceof ClassNode) ) {
			return false;
		}
		final ClassNode v = (ClassNode) o;
		return Float.compare(v.x, x) == 0 && Float.compare(v.y, y) == 0 && Float.compare(v.z, z) == 0;
	}

	public int hashCode() {
		return (Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z);
	}
}
