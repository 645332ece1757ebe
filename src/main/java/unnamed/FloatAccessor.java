package unnamed;

/**
 * Reads and writes float values on a BitStream.
 */
public class FloatAccessor {

	static public float getFloatValue(BitStream b) {
		return b.readFloat();
	}

	static public void setFloatValue(BitStream b, float value) {
		b.writeFloat(value);
	}
}
