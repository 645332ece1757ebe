package unnamed;

/**
 * The par element: a time container whose children begin relative to its own begin. Its
 * children go into the node of the nearest InsertNode above it.
 */
public class ParallelGroupElement extends TimingElement implements InsertNode {
	public String nodeRef(ConvertContext instance) {
		return parentNodeRef(instance);
	}

	public boolean isOrdered() {
		return false;
	}

	public int orderPosition(ConvertContext child) {
		return -1;
	}
}
