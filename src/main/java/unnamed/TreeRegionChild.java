package unnamed;

/**
 * A layout element that regions are inserted into.
 */
public interface TreeRegionChild {
	/** The DEF name of the OrderedGroup the regions are inserted into. */
	String getKey();
}
