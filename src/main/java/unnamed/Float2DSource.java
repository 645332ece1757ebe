/*
 * Lets copyFrom read another object's float values through getValues.
 */
package unnamed;

public interface Float2DSource extends Copyable {
	public float[] getValues();
}
