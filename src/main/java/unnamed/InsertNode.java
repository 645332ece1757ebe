package unnamed;

/**
 * An element into whose scene node its children are inserted.
 */
public interface InsertNode {
	/** The DEF name of the node that receives the children, in the given instance of this element. */
	String nodeRef(ConvertContext instance);

	/** Whether the node has an order field that the children are entered in. */
	boolean isOrdered();

	int orderPosition(ConvertContext child);
}
