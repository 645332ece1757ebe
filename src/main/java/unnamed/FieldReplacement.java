package unnamed;

/**
 * Executor for Replace Field (ItemReference): the field is named by its in id.
 */
public class FieldReplacement extends DecoderFactory
{

    public FieldReplacement()
    {
    }

    public void process(Frame frame)
    {
        frame.replaceField(nodeId, field, value);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        ItemReference reference = (ItemReference)section;
        nodeId = reference.index;
        field = reference.length;
        value = reference.items;
    }

    private int nodeId;
    private int field;
    private Component value;
}
