/*
 * Copies the node, field, mode and position of a DynamicFieldNode section in initialize and
 * applies them as a value deletion on a frame in process, so initialize must run first.
 */
package unnamed;

/**
 * Executor for Delete Indexed Value (DynamicFieldNode).
 */
public class IndexedValueDeletion extends DecoderFactory
{

    public IndexedValueDeletion()
    {
    }

    public void process(Frame frame)
    {
        frame.deleteValue(nodeId, field, mode, position);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        // A section of another type makes this cast throw ClassCastException.
        DynamicFieldNode node = (DynamicFieldNode)section;
        nodeId = node.index;
        field = node.size;
        mode = node.mode;
        position = node.extra;
    }

    private int nodeId;
    private int field;
    private int mode;
    private int position;
}
