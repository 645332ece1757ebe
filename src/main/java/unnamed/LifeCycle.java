package unnamed;

import java.util.Vector;

/**
 * The active intervals of an element within one instance (parentId) of its time container.
 */
public class LifeCycle {
	public Vector intervals = new Vector();
	public ConvertContext parentId;

	public LifeCycle(ConvertContext parentId) {
		this.parentId = parentId;
	}
}
