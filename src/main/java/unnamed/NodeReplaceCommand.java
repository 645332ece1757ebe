/*
 * Encodes and decodes a command that replaces a node under a registered parent. The wire form is
 * an id of ctx.idBits bits, then a 2-bit selector, then an 8-bit value only when the selector is
 * 0, then the node itself. Both directions look up the parent by id in nodeRegistry and derive the
 * child's code from the parent's type code and slot.
 */
package unnamed;

import java.util.Hashtable;

public class NodeReplaceCommand extends Section {
	public int nodeId;
	public TreeNode node;
	public int selectorType;
	public int selectorValue;

	public NodeReplaceCommand() {
		super(0, 0);
	}

	public void writeBody(BitStream bs, StreamContext ctx, Hashtable nodeRegistry) throws MissingCodebookException {
		bs.writeBitsValue(this.nodeId, ctx.idBits);
		bs.writeBitsValue(this.selectorType, 2);
		if (this.selectorType == 0) {
			bs.writeBitsValue(this.selectorValue, 8);
		}

		// The header bits are already written when this lookup runs. A missing parent, or one that
		// is not a ContainerNode, therefore throws MissingCodebookException after the stream has
		// advanced.
		TreeNode parentNode = (TreeNode)nodeRegistry.get(new Integer(this.nodeId));
		if (parentNode == null) {
			throw new MissingCodebookException();
		}
		if (!(parentNode instanceof ContainerNode)) {
			throw new MissingCodebookException();
		}

		int code = SlotCoder.selectCode(parentNode.typeCode, ((ContainerNode)parentNode).slot);
		// The node is linked before writeBody, using the same code that readBody passes to
		// TreeNode.readNode, which keeps the two directions in step.
		this.node.setParentLink(parentNode, code);
		this.node.writeBody(bs);
	}

	public void readBody(BitStream bs, StreamContext ctx, Hashtable nodeRegistry) throws MissingCodebookException {
		this.nodeId = bs.readBits(ctx.idBits);
		this.selectorType = bs.readBits(2);
		if (this.selectorType == 0) {
			this.selectorValue = bs.readBits(8);
		}

		TreeNode parentNode = (TreeNode)nodeRegistry.get(new Integer(this.nodeId));
		if (parentNode == null) {
			throw new MissingCodebookException();
		}
		if (!(parentNode instanceof ContainerNode)) {
			throw new MissingCodebookException();
		}

		this.node = TreeNode.readNode(bs, ctx, nodeRegistry, parentNode, SlotCoder.selectCode(parentNode.typeCode, ((ContainerNode)parentNode).slot));
	}
}
