package unnamed;

import java.util.Vector;

/**
 * A node that plays a stream: its url entries (Item) name the object descriptor.
 */
public interface Writable {
	Vector getSubBoxes();
}
