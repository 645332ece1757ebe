/*
 * Keeps an ordered list of ItemNode entries loaded from an ArrayData of TreeNodes. The list is
 * exposed live through getEntries and as a snapshot through toArray. insertItem places entries by
 * mode and fires a change, and copyFrom rebuilds the list from the snapshot of another
 * CollectionSource.
 */
package unnamed;

import java.util.Vector;

public final class CollectionNode extends AbstractListNode implements CollectionSource {
    private final Vector items;

    public CollectionNode(final Container container, final int a, final int b, final int i, final String s) {
        super(container, a, b, i, s);
        this.items = new Vector();
    }

    public Property createEntry(final Component component) {
        final TreeNode node = (TreeNode) component;
        final ItemNode itemNode = new ItemNode(this, null);
        itemNode.load(node);
        return itemNode;
    }

    public void load(final Component component) {
        final ArrayData list = (ArrayData) component;
        // Cleared before the null check, so a null list empties the collection.
        this.items.removeAllElements();
        if (list == null) {
            return;
        }
        for (int size = list.size(), i = 0; i < size; ++i) {
            final TreeNode children = (TreeNode) list.get(i);
            final ItemNode itemNode = new ItemNode(this, null);
            itemNode.load(children);
            this.items.addElement(itemNode);
        }
    }

    /**
     * Returns a new array, so later list changes do not show in it; the ItemNode objects in it are
     * the same ones the list holds.
     */
    public ItemNode[] toArray() {
        final ItemNode[] items = new ItemNode[this.items.size()];
        this.items.copyInto(items);
        return items;
    }

    public Vector getEntries() {
        return this.items;
    }

    /**
     * Same modes as ChildListNode.insertChild: 0 inserts at n2, 2 prepends, 3 appends, and any
     * other mode returns without a change event.
     */
    public void insertItem(final int n, final int n2, final ItemNode itemNode) {
        switch (n) {
            case 0: {
                this.items.insertElementAt(itemNode, n2);
                break;
            }
            case 2: {
                this.items.insertElementAt(itemNode, 0);
                break;
            }
            case 3: {
                this.items.addElement(itemNode);
                break;
            }
            default: {
                return;
            }
        }
        this.fireChange();
    }

    /**
     * The argument must be a CollectionSource. Items are rebuilt from each item's target, and no
     * change fires.
     */
    public void copyFrom(final Copyable copyable) {
        this.items.removeAllElements();
        // Throws ClassCastException if the argument is not a CollectionSource.
        final ItemNode[] array = ((CollectionSource) copyable).toArray();
        for (int i = 0; i < array.length; ++i) {
            this.items.addElement(new ItemNode(this, array[i].getTarget()));
        }
    }
}
