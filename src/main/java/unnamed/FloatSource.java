package unnamed;

/**
 * Source of an SFFloat value on a route.
 */
public interface FloatSource extends Copyable {
	float getValue();
}
