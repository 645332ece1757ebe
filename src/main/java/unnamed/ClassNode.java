/*
 * Reads and writes three floats in x, y, z order on a BitStream, so both directions must keep that
 * order.
 */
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
}
