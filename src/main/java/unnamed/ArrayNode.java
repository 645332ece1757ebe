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
}
