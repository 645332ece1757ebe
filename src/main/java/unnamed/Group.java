package unnamed;

import java.util.Enumeration;

/**
 * A grouping node: its children are Links in its children field.
 */
public abstract class Group extends Container {
	public SceneObserver parent;

	/** The child Links. */
	public abstract Enumeration getChildren();

	/** Inserts a child: mode 0 at the index, 2 first, 3 last. */
	public abstract void attachChild( int mode, int index, Link link );
}
