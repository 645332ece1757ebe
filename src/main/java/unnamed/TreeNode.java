/*
 * A node in a bit-packed tree, read and written against a shared StreamContext and an id registry.
 * readNode reads either a bare reference or a type code, maps the code to a class and lets
 * readFields fill the indexed flag, the optional id and name, and the slots. Each child is read
 * through Component.readChild under the code selectCode gives for its slot. writeBody writes the
 * same layout back, with a leading flag marking a reference that holds only an id. Slots left null
 * fall back to the per-class defaults, and only slots that differ from them are written.
 */
package unnamed;

import java.util.Hashtable;

public class TreeNode extends ElementNode
{
    /**
     * Supplies idBits for id fields and hasNames for reading names; set by readFields or
     * setContext.
     */
    public StreamContext context;
    public Hashtable registry;

    private TreeNode parent;
    /**
     * Code the parent computed for the slot holding this node; the node's type code is read and
     * written relative to it.
     */
    public int parentIndex;

    public int typeCode;
    
    /**
     * True marks a reference node: writeBody then emits only refId after the flag.
     */
    public boolean inline;
    /**
     * When true, index is written in idBits bits after the type code.
     */
    public boolean indexed;
    private String name;
    public int index;
    private int refId;

    /**
     * Sized by SlotCoder.maxSlots for typeCode; a null entry means the slot uses its default.
     */
    public Component[] slots;

    /**
     * May be null, as for generic nodes, in which case every non-null slot counts as an override.
     */
    private Component[] defaults;
    private int slotCount;

    /**
     * Builds an unindexed node with empty slots that is not put in any registry.
     */
    public TreeNode(int typeCode, Component[] defaultSlots)
    {
        this.inline = false;
        this.typeCode = typeCode;
        this.indexed = false;

        // allocate slots
        slotCount = SlotCoder.maxSlots(this.typeCode);
        slots = new Component[slotCount];
        defaults = defaultSlots;
    }

    /**
     * Puts this node into the given registry under index, replacing any node already stored under
     * that key.
     */
    public TreeNode(int typeCode, Component[] defaultSlots, int nextIndex, StreamContext context, Hashtable registry)
    {
        this.inline = false;
        this.typeCode = typeCode;
        this.indexed = true;
        this.index = nextIndex;

        // allocate slots
        slotCount = SlotCoder.maxSlots(this.typeCode);
        slots = new Component[slotCount];
        defaults = defaultSlots;
        this.context = context;

        // register by index
        registry.put(new Integer(index), this);
    }

    /**
     * Reference node; its slots stay unallocated, since a reference carries no slot data, and its
     * index mirrors refId.
     */
    public TreeNode(int nextRef, StreamContext context, Hashtable registry, TreeNode parent, int parentIndex)
    {
        this.inline = true;
        this.refId = nextRef;
        this.index = nextRef;
        this.context = context;
        this.registry = registry;
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

    /**
     * The layout matches readNode followed by readFields, so the bits written here read back into
     * the same fields.
     */
    public void writeBody(BitStream stream)
    {
        // Read back by readNode as its isRef flag.
        stream.writeBoolean(inline);

        // A full node writes its type code against parentIndex, so a parent link must be set
        // first, as writeWithParent and SceneReplaceCommand do.
        if (!inline)
        {
            // write type code within the parent slot
            SlotCoder.writeIndex(stream, parentIndex, typeCode);

            stream.writeBoolean(indexed);
            if (indexed)
            {
                // The width is context.idBits, the same width readFields reads, so both sides need
                // the same context.
                stream.writeBitsValue(index, context.idBits);
            }

            // slot handler
            boolean multi = true;
            // The value true selects the layout in which each defined slot gets a presence bit,
            // matching the multi branch of readFields.
            stream.writeBoolean(multi);

            if (multi)
            {
                for (int i=0; i < slotCount; i++)
                {
                    // Slots the type does not define get no bit; the reader skips them by the same
                    // test.
                    if (SlotCoder.hasSlot(typeCode, i))
                    {
                        // For example, a null slot, or one equal to its default, writes false; the
                        // reader then leaves it null and getSlot returns the default again.
                        if (hasOverride(i))
                        {
                            stream.writeBoolean(true);

                            int code = SlotCoder.selectCode(typeCode, i);
                            // The code makes the child record this node as its parent and write
                            // its own type code relative to that code.
                            slots[i].writeWithParent(stream, this, code);
                        }
                        else
                        {
                            stream.writeBoolean(false);
                        }
                    }
                }
            }
            else
            {
                // write set of slots as overrides
                for (int i=0; i < slotCount; i++) {

                    // check defined slots
                    if (SlotCoder.hasSlot(typeCode, i))
                    {
                        // check override
                        if (hasOverride(i))
                        {
                            // The index is written with path typeCode and slot 0, the same
                            // arguments readFields passes to readSlotIndex.
                            SlotCoder.writeSlot(stream, typeCode, 0, i);

                            // not the last slot
                            stream.writeBoolean(false);

                            int code = SlotCoder.selectCode(typeCode, i);
                            // Each slot entry is a false bit, then the index, then the value; the
                            // final true bit ends the list.
                            slots[i].writeWithParent(stream, this, code);
                        }
                    }
                }

                // end-of-slots marker
                stream.writeBoolean(true);
            }
        }
        else
        {
            // A reference writes only its id, in idBits bits.
            stream.writeBitsValue(refId, context.idBits);
        }
    }

    /**
     * Null means not set; when defaults is null, any set slot counts as an override, and otherwise
     * the slot must not equal its default.
     */
    private boolean hasOverride(int i)
    {
        if (slots[i] == null)
        {
            return false;
        }

        return defaults == null || ! slots[i].equals(defaults[i]);
    }

    /**
     * Returns the set value, otherwise the default, or null when there are no defaults;
     * ElementList.findNode walks the tree through this.
     */
    public Component getSlot(int i)
    {
        if (slots[i] != null)
        {
            return slots[i];
        }

        return defaults == null ? null : defaults[i];
    }

    /**
     * A leading true bit means a reference holding only a refId in idBits bits. Otherwise a type
     * code is read relative to parentSlot, mapped to a class and its fields are read.
     */
    public static TreeNode readNode(BitStream stream, StreamContext context, Hashtable registry, TreeNode parent, int parentSlot)
            throws MissingCodebookException
    {
        // read inline or ref flag
        boolean isRef = stream.readBoolean();
        // A true bit means a reference that holds only an id.
        if (isRef)
        {
            int nextRef = stream.readBits(context.idBits);

            // No registry lookup happens here; the returned node carries only the id and its
            // parent link.
            return new TreeNode(nextRef, context, registry, parent, parentSlot);
        }

        // read inline type
        int typeCode = SlotCoder.readFirstSlot(stream, parentSlot);

        // convert to known class type
        Class kind = null;
        // Class.forName can throw; the catch leaves kind null, and the node is then read as a
        // generic TreeNode.
        try
        {
            // A code not listed here leaves kind null and is also read as a generic TreeNode.
            switch (typeCode)
            {
                case 0:
                    kind = ParamDefaults0.class;
                    break;
                case 1:
                    kind = ParamDefaults1.class;
                    break;
                case 2:
                    kind = LinkedPairNode.class;
                    break;
                case 3:
                    kind = ParamDefaults2.class;
                    break;
                case 4:
                    kind = ParamDefaults3.class;
                    break;
                case 5:
                    kind = ParamDefaults4.class;
                    break;
                case 6:
                    kind = ParamDefaults5.class;
                    break;
                case 7:
                    kind = ParamDefaults6.class;
                    break;
                case 8:
                    kind = EventRecord.class;
                    break;
                case 9:
                    kind = ParamDefaults7.class;
                    break;
                case 11:
                    kind = ParamDefaults8.class;
                    break;
                case 13:
                    kind = DefaultValueNode.class;
                    break;
                case 15:
                    kind = ParamDefaults9.class;
                    break;
                case 17:
                    kind = Class.forName("ya");
                    break;
                case 18:
                    kind = Class.forName("yb");
                    break;
                case 21:
                    kind = Class.forName("yc");
                    break;
                case 24:
                    kind = Class.forName("yd");
                    break;
                case 26:
                    kind = Class.forName("ye");
                    break;
                case 27:
                    kind = Class.forName("yf");
                    break;
                case 31:
                    kind = Class.forName("yg");
                    break;
                case 43:
                    kind = Class.forName("tu");
                    break;
                case 44:
                    kind = Class.forName("yh");
                    break;
                case 45:
                    kind = Class.forName("yi");
                    break;
                case 46:
                    kind = NumberNode.class;
                    break;
                case 48:
                    kind = Class.forName("yj");
                    break;
                case 50:
                    kind = Class.forName("yk");
                    break;
                case 51:
                    kind = Class.forName("yl");
                    break;
                case 53:
                    kind = Class.forName("ym");
                    break;
                case 55:
                    kind = Class.forName("yn");
                    break;
                case 56:
                    kind = Class.forName("yo");
                    break;
                case 57:
                    kind = Class.forName("yp");
                    break;
                case 59:
                    kind = Class.forName("tr");
                    break;
                case 60:
                    kind = CallRecord.class;
                    break;
                case 64:
                    kind = OrderedGroupNode.class;
                    break;
                case 66:
                    kind = Class.forName("yt");
                    break;
                case 68:
                    kind = Class.forName("yu");
                    break;
                case 71:
                    kind = Class.forName("yv");
                    break;
                case 73:
                    kind = Class.forName("yw");
                    break;
                case 74:
                    kind = Class.forName("yx");
                    break;
                case 77:
                    kind = Class.forName("yy");
                    break;
                case 78:
                    kind = Class.forName("yz");
                    break;
                case 80:
                    kind = PairedChildNode.class;
                    break;
                case 82:
                    kind = LinkRecord.class;
                    break;
                case 86:
                    kind = Class.forName("y1");
                    break;
                case 87:
                    kind = Class.forName("y4");
                    break;
                case 88:
                    kind = Class.forName("tv");
                    break;
                case 89:
                    kind = Class.forName("y5");
                    break;
                case 90:
                    kind = Class.forName("y6");
                    break;
                case 91:
                    kind = Class.forName("y7");
                    break;
                case 92:
                    kind = Class.forName("y8");
                    break;
                case 94:
                    kind = Class.forName("y9");
                    break;
                case 95:
                    kind = Class.forName("za");
                    break;
                case 99:
                    kind = Class.forName("zb");
                    break;
                case 110:
                    kind = Class.forName("yq");
                    break;
                case 112:
                    kind = Class.forName("y3");
                    break;
                case 113:
                    kind = Class.forName("y2");
                    break;
                case 114:
                    kind = Class.forName("y0");
                    break;
                case 118:
                    kind = Class.forName("yr");
                    break;
                case 119:
                    kind = Class.forName("ys");
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // none assigned
        }

        TreeNode result = null;

        if (kind != null)
        {
            try
            {
                // This needs an accessible no-argument constructor, which sets the class's type
                // code, slots and defaults; if creation fails, result stays null.
                result = (TreeNode) kind.newInstance();
            }
            catch (Exception e)
            {
            }
        }

        // A generic node has null defaults, so every slot it reads is written back as an override.
        if (result == null)
        {
            // read as a generic
            result = new TreeNode(typeCode, null);
        }

        // read fields and overrides
        result.readFields(stream, context, registry, parent, parentSlot);

        // result has its fields and slots filled and is linked to parent under parentSlot.
        return result;
    }

    /**
     * Links to the context, registry and parent are set first, because children read below take
     * them from this node.
     */
    public void readFields(BitStream stream, StreamContext context, Hashtable registry, TreeNode parent, int parentIndex)
            throws MissingCodebookException
    {
        this.context = context;
        this.registry = registry;
        this.parent = parent;
        this.parentIndex = parentIndex;

        // Matches the indexed bit writeBody writes after the type code.
        indexed = stream.readBoolean();

        if (indexed)
        {
            // The node is registered under its id before its slots are read, so the registry holds
            // it while its children are being read.
            index = stream.readBits(context.idBits);

            // record before reading slots
            registry.put(new Integer(index), this);

            // Names are present only when hasNames is set, as SceneReplaceCommand.readBody does from its own flag.
            if (context.hasNames)
            {
                name = stream.readNullTerminatedString();
            }
        }

        // read slot handler style
        boolean multi = stream.readBoolean();

        // True means one presence bit per defined slot, in index order; false means a list of
        // index and value pairs.
        if (multi)
        {
            // read each slot
            for (int i=0; i < slotCount; i++)
            {
                // Only slots the type defines have a bit here, matching the writer.
                if (SlotCoder.hasSlot(typeCode, i))
                {
                    boolean hasSlot = stream.readBoolean();

                    if (hasSlot)
                    {
                        // read child object for slot
                        int code = SlotCoder.selectCode(typeCode, i);

                        // The child is read under the slot code and position i, with this node as
                        // its parent.
                        slots[i] = Component.readChild(stream, context, this.registry, TreeNode.this, code, i);
                    }
                }
            }
        }
        else
        {
            // The list ends at the first true bit; an empty list is a single true bit.
            while (true)
            {
                boolean lastSlot = stream.readBoolean();
                if (lastSlot)
                {
                    break;
                }

                // read slot index and value
                int index = SlotCoder.readSlotIndex(stream, typeCode, 0);

                int code = SlotCoder.selectCode(typeCode, index);
                // An index read from the stream is used directly as the array position, so it must
                // fall below slotCount.
                slots[index] = Component.readChild(stream, context, this.registry, this, code, index);
            }
        }
    }

    /**
     * Used by ContainerNode when attaching a node so it can later be written with this node's
     * context.
     */
    public void setContext(StreamContext context, Hashtable registry, TreeNode parent, int parentIndex)
    {
        this.context = context;
        this.registry = registry;
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

    /**
     * Called just before writing, because writeBody encodes the type code against parentIndex.
     */
    public void setParentLink(TreeNode parent, int parentIndex)
    {
        this.parent = parent;
        this.parentIndex = parentIndex;
    }
}
