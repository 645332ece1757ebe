package unnamed;

public class ValueEntryBox extends Attribute
{

    /**
     * For writers that replace an ES descriptor with a reference (the inverse of RelinkDecoder).
     */
    public ValueEntryBox(int value)
    {
        super(15);
        this.value = value;
    }

    public ValueEntryBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 15);
    }

    public void readBody()
        throws BoxParseException
    {
        value = ((TaggedRecord)this).stream.readBits(16);
    }

    public void writeBody()
    {
        ((TaggedRecord)this).stream.writeBitsValue(value, 16);
    }

    public int computeBodyLength()
    {
        return 2;
    }

    public int value;
}
