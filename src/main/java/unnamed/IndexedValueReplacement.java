/*
 * Copies the node, field, mode, position and value of a MappedChannel section in initialize, then
 * has process replace the value in a frame. initialize must run before process.
 */
package unnamed;

/**
 * Executor for Replace Indexed Value (MappedChannel).
 */
public class IndexedValueReplacement extends DecoderFactory
{

    public IndexedValueReplacement()
    {
    }

    public void process(Frame frame)
    {
        frame.replaceValue(nodeId, field, mode, position, value);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        // A section of another type makes this cast throw ClassCastException.
        MappedChannel channel = (MappedChannel)section;
        nodeId = channel.channelId;
        field = channel.bandwidth;
        mode = channel.flag;
        position = channel.parameter;
        value = channel.data;
    }

    private int nodeId;
    private int field;
    private int mode;
    private int position;
    private Component value;
}
