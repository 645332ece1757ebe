package unnamed;

/**
 * An element that use can repeat: its scene nodes have a DEF name.
 */
public interface ElementNode2 {
	/** The DEF name of the node that holds the element, in its first instance. */
	String getDefName();
}
