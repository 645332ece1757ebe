package unnamed;

/**
 * initialize copies the int value from a FixedIntNode section, and process writes it to the frame.
 */
public class ValueBox extends DecoderFactory
{

    public ValueBox()
    {
    }

    public void process(Frame sink)
    {
        sink.writeValue(value);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        value = ((FixedIntNode)section).value;
    }

    private int value;
}
