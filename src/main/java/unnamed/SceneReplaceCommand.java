/*
 * Section of kind 3 that holds a whole tree root and an optional submap set. Reading clears the id
 * registry, stores the names flag in the shared context, reads the root under parent slot code 27
 * and then a flag-guarded SubmapSet. Writing emits the root body and the map in the same order.
 */
package unnamed;

import java.util.Hashtable;

public class SceneReplaceCommand extends Section
{
    public TreeNode root;

    private SubmapSet header;

    public SceneReplaceCommand()
    {
        super(3);
    }

    public SceneReplaceCommand(TreeNode root)
    {
        super(3);
        this.root = root;
    }

    /**
     * The root is linked to slot code 27 before writing, the code readBody reads it under, so its
     * type code is encoded with the same widths.
     */
    public void writeBody(BitStream stream, StreamContext context, Hashtable registry)
    {
        // top block has no parent
        root.setParentLink(null, 27);

        stream.writeBitsValue(0, 8);

        // write root node body
        root.writeBody(stream);

        // write map
        if (header == null)
        {
            // A false bit tells readBody that no SubmapSet follows, which leaves header null.
            stream.writeBoolean(false);
        }
        else
        {
            stream.writeBoolean(true);
            header.write(stream, context, registry);
        }
    }

    /**
     * Gives 0 when no map was read or set.
     */
    public int headerCount()
    {
        if (header == null)
        {
            return 0;
        }

        return header.count;
    }

    /**
     * Gives null rather than an empty array when there is no map.
     */
    public Submap[] headerItems()
    {
        if (header == null)
        {
            return null;
        }

        return header.submaps;
    }

    /**
     * Clearing the registry first keeps ids from an earlier scene out of this one.
     */
    public void readBody(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException
    {
        // clear objects by id
        registry.clear();

        // skip 6-bit field
        stream.readBits(6);

        // TreeNode.readFields reads a name for each indexed node only when this flag is set.
        boolean hasNames = stream.readBoolean();

        // set block state
        context.hasNames = hasNames;

        new Preamble(stream, context);

        // read root node
        root = TreeNode.readNode(stream, context, registry, null, 27);

        // read map
        boolean hasMap = stream.readBoolean();

        if (hasMap)
        {
            header = new SubmapSet(stream, context, registry);
        }
        else
        {
            header = null;
        }
    }
}
