/*
 * Copies the node, field, mode, position and value of an ElementaryStreamRef section in
 * initialize, then has process insert that value into a frame. initialize must run before process.
 */
package unnamed;

/**
 * Executor for Insert Indexed Value (ElementaryStreamRef).
 */
public class IndexedValueInsertion extends DecoderFactory
{

    public IndexedValueInsertion()
    {
    }

    public void process(Frame frame)
    {
        frame.insertValue(nodeId, field, mode, position, value);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        // A section of another type makes this cast throw ClassCastException.
        ElementaryStreamRef ref = (ElementaryStreamRef)section;
        nodeId = ref.objectId;
        field = ref.profile;
        mode = ref.flags;
        position = ref.flagCount;
        value = ref.streamRef;
    }

    private int nodeId;
    private int field;
    private int mode;
    private int position;
    private Component value;
}
