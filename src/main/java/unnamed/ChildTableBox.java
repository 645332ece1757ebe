/*
 * Box with tag 3 whose body is a 10-bit field, a 6-bit field, then the Attribute children returned
 * by readWhileIn for Attribute.allowedTypes.
 */
package unnamed;

public class ChildTableBox extends AbstractBox
{

    public ChildTableBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 3);
    }

    public void readBody()
        throws BoxParseException
    {
        firstField = stream.readBits(10);
        secondField = stream.readBits(6);
        children = (Attribute[])readWhileIn(Attribute.allowedTypes, 1, 255);
        childCount = children.length;
    }

    public void writeBody()
    {
        stream.writeBitsValue(firstField, 10);
        // The 6-bit field is written as the constant 63; secondField is filled only when reading.
        stream.writeBitsValue(63, 6);
        for(int i = 0; i < childCount; i++)
            children[i].writeTo(stream);

    }

    public Attribute getChild(int i)
    {
        return children[i];
    }

    public int computeBodyLength()
    {
        // Starts at 2 bytes for the 10+6 header bits, then adds each child's own size.
        int i = 2;
        for(int j = 0; j < childCount; j++)
            i += children[j].computeSize();

        return i;
    }

    public void setChild(int i, Attribute attribute)
    {
        children[i] = attribute;
    }

    private int firstField;
    private int secondField;
    private Attribute children[];
    public int childCount;
}
