package unnamed;

/**
 * Source of an SFVec2f value on a route.
 */
public interface MatrixSource extends Copyable {
	float[] getValues();
}
