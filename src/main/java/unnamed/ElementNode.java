package unnamed;

import java.util.Hashtable;

/**
 * Slot content that is a single element rather than an array of items.
 */
public abstract class ElementNode extends Component
{
    /**
     * The reader is chosen by the code SlotCoder.bitsOf gives for the parent's type and slot. Code
     * 8 reads a nested TreeNode, which gets parentIndex as its own parent slot. Code 10, and any
     * unlisted code, throw MissingCodebookException. BitMath lists the codes.
     */
    public static ElementNode readChild(BitStream stream, StreamContext context, Hashtable registry, TreeNode parent, int parentIndex, int slotIndex)
            throws MissingCodebookException
    {
        // get code number of slot content
        int entry = SlotCoder.bitsOf(parent.typeCode, slotIndex);

        ElementNode result;

        // read object based on code
        switch (entry)
        {
            case 0:
                result = new BoolOperand(stream);
                break;
            case 1:
                result = new ArrayNode(stream);
                break;
            case 2:
                result = new BooleanNode(stream);
                break;
            case 3:
                result = new NameOperand(stream);
                break;
            case 4:
                result = new ClassNode(stream);
                break;
            case 5:
                result = new IntProperty2(stream);
                break;
            case 6:
                result = new DoubleDefault(stream);
                break;
            case 7:
                result = new ByteNode(stream);
                break;
            case 8: // nested tree node
                result = TreeNode.readNode(stream, context, registry, parent, parentIndex);
                break;
            case 9:
                result = new OpNumNode(stream);
                break;
            case 10:
                throw new MissingCodebookException();
            case 11:
                result = new OpNumeric(stream);
                break;
            case 12:
                result = new BytesProperty(stream);
                break;
            case 13:
                result = new StringNode(stream);
                break;
            case 14:
                result = new NullNode(stream);
                break;
            case 15:
                result = new ObjectNode(stream);
                break;
            default:
                throw new MissingCodebookException();
        }

        return result;
    }

    public abstract void writeBody(BitStream stream);

    /**
     * TreeNodes get their parent links before writing, because writeBody codes the type relative
     * to parentIndex.
     */
    public void writeWithParent(BitStream stream, TreeNode parent, int slot)
    {
        // set parent reference
        if (this instanceof TreeNode)
        {
            ((TreeNode) this).setParentLink(parent, slot);
        }

        // write self
        writeBody(stream);
    }
}
