/*
 * Keeps an ordered list of ItemNode entries, each built from one TreeNode of an ArrayData. load
 * rebuilds the whole list, createEntry builds one entry the same way without adding it, and
 * insertChild places an entry by mode and then fires a change.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds ItemNodes in order. LinkGroup enumerates this list while propagating.
 */
public final class ChildListNode extends AbstractListNode {
    /**
     * getEntries returns this Vector itself, so edits made through it change this list directly.
     */
    private final Vector children;

    public ChildListNode(final Container container, final int n, final int n2, final int n3, final String s) {
        super(container, n, n2, n3, s);
        this.children = new Vector();
    }

    public Property createEntry(final Component component) {
        final TreeNode node = (TreeNode) component;
        final ItemNode groupNode = new ItemNode(this, null);
        groupNode.load(node);
        return groupNode;
    }

    /**
     * Vector.removeElement drops only the first equal element, and does nothing if the link is
     * absent.
     */
    public void removeChild(final Link link) {
        this.children.removeElement(link);
    }

    public void load(final Component component) {
        final ArrayData list = (ArrayData) component;
        // Cleared before the null check, so a null list leaves the node empty rather than keeping
        // old entries.
        this.children.removeAllElements();
        if (list == null) {
            return;
        }
        for (int size = list.size(), i = 0; i < size; ++i) {
            final TreeNode children = (TreeNode) list.get(i);
            final ItemNode groupNode = new ItemNode(this, null);
            groupNode.load(children);
            this.children.addElement(groupNode);
        }
    }

    public Vector getEntries() {
        return this.children;
    }

    /**
     * Mode 0 inserts at index n2, 2 prepends and 3 appends; any other mode returns before
     * fireChange, so nothing changes and no change fires. For example, mode 0 with n2 = 1 on [a,
     * b] gives [a, x, b].
     */
    public void insertChild(final int n, final int n2, final ItemNode groupNode) {
        switch (n) {
            case 0: {
                this.children.insertElementAt(groupNode, n2);
                break;
            }
            case 2: {
                this.children.insertElementAt(groupNode, 0);
                break;
            }
            case 3: {
                this.children.addElement(groupNode);
                break;
            }
            default: {
                return;
            }
        }
        this.fireChange();
    }

    public void copyFrom(final Copyable copyable) {
    }
}
