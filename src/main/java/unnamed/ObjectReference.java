package unnamed;

import java.util.Hashtable;

/**
 * ObjectRefernce Section
 */
public class ObjectReference extends Section {
	public int index;
	public TreeNode child;

	public ObjectReference() {
		super(2, 0);
	}

	/**
	 * Field order must match readBody: the index in context.idBits bits first, then the child
	 * node.
	 */
	public void writeBody(BitStream stream, StreamContext context, Hashtable table) {
		stream.writeBitsValue(index, context.idBits);
		// Uses the same null parent and 30 that readBody passes to readNode.
		child.setParentLink(null, 30);
		child.writeBody(stream);
	}

	public void readBody(BitStream stream, StreamContext context, Hashtable table) throws MissingCodebookException {
		index = stream.readBits(context.idBits);
		child = TreeNode.readNode(stream, context, table, null, 30);
	}
}
