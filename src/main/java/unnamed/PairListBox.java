/*
 * Box with tag 4 whose body is a 10-bit field, a 6-bit field, then a list of 16-bit entries
 * filling the rest of the body.
 */
package unnamed;

import java.util.Vector;

public class PairListBox extends AbstractBox
{

    public PairListBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 4);
    }

    public void readBody()
    {
        firstField = stream.readBits(10);
        secondField = stream.readBits(6);
        // The 2 header bytes are excluded: bodyLength 10 gives (10-2)/2 = 4 entries.
        int i = (bodyLength - 2) / 2;
        entries = new Vector(16, 64);
        for(int j = 0; j < i; j++)
            entries.addElement(new Integer(stream.readBits(16)));

    }

    public void writeBody()
    {
        stream.writeBitsValue(firstField, 10);
        // The 6-bit field is written as the constant 63; secondField is filled only when reading.
        stream.writeBitsValue(63, 6);
        for(int i = 0; i < entries.size(); i++)
        {
            int j = ((Integer)entries.elementAt(i)).intValue();
            stream.writeBitsValue(j, 16);
        }

    }

    public int computeBodyLength()
    {
        // 2 header bytes plus 2 bytes per 16-bit entry.
        return 2 + 2 * entries.size();
    }

    private int firstField;
    private int secondField;
    private Vector entries;
}
