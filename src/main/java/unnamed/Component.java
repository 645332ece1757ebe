/*
 * Reads one slot's content under a parent node. A composite slot yields a single ElementNode and
 * any other slot yields an ArrayData of several items; writeWithParent writes the content back
 * under its parent.
 */
package unnamed;

import java.util.Hashtable;

public abstract class Component
{
    public static Component readChild(BitStream stream, StreamContext context, Hashtable registry, TreeNode parent, int parentIndex, int slotIndex)
            throws MissingCodebookException
    {
        if (SlotCoder.isComposite(parent.typeCode, slotIndex))
        {
            return ElementNode.readChild(stream, context, registry, parent, parentIndex, slotIndex);
        }

        // multiple items
        return new ArrayData(stream, context, registry, parent, parentIndex, slotIndex);
    }

    /**
     * slot is the code the parent computed with SlotCoder.selectCode, not the slot's position in
     * the parent.
     */
    public abstract void writeWithParent(BitStream stream, TreeNode parent, int slot);

}
