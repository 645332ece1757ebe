/*
 * Tree node that gathers attached children in one chosen slot as an ArrayData. Attaching a node
 * adds it there and hands it this node's context, its registry and the slot code it will later be
 * written under.
 */
package unnamed;

import java.util.Hashtable;

public class ContainerNode extends TreeNode
{
    /**
     * Position in slots that holds the attached children.
     */
    public int slot;

    public ContainerNode(int typeCode, Component[] defaults, int slot)
    {
        super(typeCode, defaults);
        this.slot = slot;
    }

    public ContainerNode(int typeCode, Component[] defaults, int slot, int refId, StreamContext context, Hashtable registry)
    {
        super(typeCode, defaults, refId, context, registry);
        this.slot = slot;
    }

    /**
     * If the slot holds some component that is not an ArrayData, the slot is left as it is, but n
     * still gets its context and parent link.
     */
    public void attachChild(TreeNode n)
    {
        // setup slot
        if (slots[slot] == null)
        {
            // use if not set
            slots[slot] = new ArrayData(n);
        }
        else if (slots[slot] instanceof ArrayData)
        {
            // extend if array
            ((ArrayData) slots[slot]).addItem(n);
        }

        // This is the same code writeBody passes to slot children, so n writes its type code
        // relative to this slot.
        int code = SlotCoder.selectCode(typeCode, slot);

        n.setContext(context, registry, this, code);
    }

    /**
     * When the slot is still empty, index is ignored and n becomes the only item.
     */
    public void attachChildAt(TreeNode n, int index)
    {
        // setup slot
        if (slots[slot] == null)
        {
            // use if not set
            slots[slot] = new ArrayData(n);
        }
        else if (slots[slot] instanceof ArrayData)
        {
            // extend at index if array
            ((ArrayData) slots[slot]).insertItem(n, index);
        }

        int code = SlotCoder.selectCode(typeCode, slot);

        n.setContext(context, registry, this, code);
    }
}
