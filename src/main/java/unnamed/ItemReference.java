/*
 * Section that writes an id in context.idBits bits naming a TreeNode in the table, then a slot
 * value coded by that node's typeCode, then the child items. Both directions look the node up and
 * throw MissingCodebookException when the id is absent. readBody recovers length from the slot,
 * reversing writeBody's bitsOfIndex step.
 */
package unnamed;

import java.util.Hashtable;

/**
 * ItemRefernce Section
 */
public class ItemReference extends Section {
	public int index;
	public Component items;
	public int length;

	private int kind2;
	private int flags;

	public ItemReference() {
		super(2, 1);
	}

	public void writeBody(BitStream stream, StreamContext context, Hashtable table)
			throws MissingCodebookException {
		stream.writeBitsValue(index, context.idBits);
		TreeNode child = (TreeNode) table.get(new Integer(index));

		if (child == null)
			throw new MissingCodebookException();
		kind2 = child.typeCode;

		// length is the field's IN id; flags is the field index it stands for.
		flags = SlotCoder.bitsOfIndex(kind2, length, 1);
		SlotCoder.writeSlot(stream, kind2, 1, flags);
		items.writeWithParent(stream, child, SlotCoder.selectCode(kind2, length));
	}

	public void readBody(BitStream stream, StreamContext context, Hashtable table)
			throws MissingCodebookException {
		index = stream.readBits(context.idBits);
		TreeNode child = (TreeNode) table.get(new Integer(index));

		if (child == null)
			throw new MissingCodebookException();
		kind2 = child.typeCode;
		length = SlotCoder.readSlot(stream, kind2, 1);
		flags = SlotCoder.bitsOfIndex(kind2, length, 1);
		// flags, derived from length, is passed so readChild decodes the items the same way
		// writeWithParent encoded them.
		items = Component.readChild(stream, context, table, child, SlotCoder
				.selectCode(kind2, length), flags);
	}
}
