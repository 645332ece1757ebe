package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Ordered list of sections read from or written to a bit stream. Before writing, node insertion
 * commands (NodeReplaceCommand) are folded into the trees they target.
 */
public class ElementList
{
    private Vector items = new Vector();

    public long offset;

    private StreamContext context;
    public Hashtable registry;

    public ElementList()
    {
    }

    public ElementList(Section item)
    {
        add(item);
    }

    public ElementList(StreamContext context, Hashtable registry)
    {
        this.context = context;
        this.registry = registry;
    }

    public void add(Section ch)
    {
        items.addElement(ch);
    }

    /**
     * For each NodeReplaceCommand section, this searches every NodeReplaceCommand or SceneReplaceCommand tree in the
     * list for a node whose index equals the command's nodeId, and attaches the command's node to
     * it. A matched command is removed from the list. A command with no match stays and is written as is.
     */
    private void resolveLinks()
    {
        // turn detached replacement commands into child attachments
        for (int i=0; i < items.size(); i++)
        {
            Section command = (Section) items.elementAt(i);
            if (command instanceof NodeReplaceCommand)
            {
                TreeNode node = ((NodeReplaceCommand) command).node;
                int nodeIndex = ((NodeReplaceCommand) command).nodeId;

                // look for a tree holding the node with the selector index
                for (int j=0; j < items.size(); j++)
                {
                    Section candidate = (Section) items.elementAt(j);

                    TreeNode tree = null;

                    if (candidate instanceof NodeReplaceCommand)
                    {
                        tree = ((NodeReplaceCommand) candidate).node;
                    }
                    else if (candidate instanceof SceneReplaceCommand)
                    {
                        tree = ((SceneReplaceCommand) candidate).root;
                    }

                    if (tree != null)
                    {
                        // The node found must be a ContainerNode, or the casts below throw
                        // ClassCastException.
                        TreeNode parent = findNode(tree, nodeIndex);
                        if (parent != null)
                        {
                            int ptype = ((NodeReplaceCommand) command).selectorType;
                            // selectorType 0 inserts at selectorValue, 2 inserts at the front, and
                            // any other value appends.
                            if (ptype == 0)
                            {
                                int index = ((NodeReplaceCommand) command).selectorValue;
                                ((ContainerNode) parent).attachChildAt(node, index);
                            }
                            else if (ptype == 2)
                            {
                                ((ContainerNode) parent).attachChildAt(node, 0);
                            }
                            else
                            {
                                ((ContainerNode) parent).attachChild(node);
                            }

                            // Step i back so the section that shifted into position i is not
                            // skipped. The break stops at the first tree that holds a match.
                            items.removeElementAt(i);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the current contents. At least one section is always read, and each further one is
     * preceded by a true continuation bit.
     */
    public void readItems(BitStream stream)
            throws MissingCodebookException
    {
        items.removeAllElements();

        do
        {
            items.addElement(Section.readSection(stream, context, registry));
        }
        while (stream.readBoolean());
    }

    /**
     * Runs resolveLinks first, so matched commands are removed from this list for good. The
     * context and registry used are the arguments, not the fields.
     */
    public void writeItems(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException
    {
        // resolve selector-based links first
        resolveLinks();

        // With an empty list, last is -1 and nothing is written at all.
        int last = items.size()-1;

        for (int i=0; i <= last; i++)
        {
            ((Section) items.elementAt(i)).writeSection(stream, context, registry);
            // The continuation bit is true after every section except the last, matching the loop
            // in readItems.
            stream.writeBoolean(i != last);
        }
    }

    /**
     * Depth-first search that returns the first node with a matching index, or null. It walks
     * slots through getSlot, so default slot values are searched too.
     */
    private TreeNode findNode(TreeNode root, int index)
    {
        // brute force search of node by index

        if (root.indexed && (root.index == index))
        {
            return root;
        }

        TreeNode result = root;

        int slotCount = SlotCoder.maxSlots(root.typeCode);

        // look for index in slots
        for (int i=0; i < slotCount; i++)
        {
            Component child = root.getSlot(i);
            if (child instanceof ArrayData)
            {
                ArrayData array = (ArrayData) child;
                int n = array.size();
                for (int j=0; j < n; j++)
                {
                    ElementNode element = array.get(j);
                    if (element instanceof TreeNode)
                    {
                        result = findNode((TreeNode) element, index);
                        if (result != null)
                        {
                            return result;
                        }
                    }
                }
            }
            else if (child instanceof TreeNode)
            {
                result = findNode((TreeNode) child, index);
                if (result != null)
                {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new array, so later changes to the list do not show in it.
     */
    public Section[] toArray()
    {
        Section[] items = new Section[this.items.size()];
        this.items.copyInto(items);
        return items;
    }
}
