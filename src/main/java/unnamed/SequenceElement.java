package unnamed;

/**
 * The seq element: a time container whose children play one after the other. Its children go
 * into the node of the nearest InsertNode above it.
 */
public class SequenceElement extends TimingElement implements InsertNode {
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
