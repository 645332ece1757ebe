package unnamed;

/**
 * Source of an SFRotation value on a route.
 */
public interface Vec4Source extends Copyable {
	float[] getValues();
}
