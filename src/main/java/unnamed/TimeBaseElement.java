package unnamed;

/**
 * An element that gives the unit of the sizes below it.
 */
public interface TimeBaseElement {
	/** True when the sizes are in pixels (one unit a pixel), false in meters. */
	boolean usesSeconds();
}
