package unnamed;

/**
 * Source of an SFInt32 value on a route.
 */
public interface FloatSource2 extends Copyable {
	int getValue();
}
