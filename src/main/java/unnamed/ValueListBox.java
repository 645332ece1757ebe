/*
 * Box with tag 6 storing one 8-bit value per body byte in a Vector; writing emits each value's low
 * 8 bits.
 */
package unnamed;

import java.util.Vector;

public class ValueListBox extends AbstractBox
{

    public ValueListBox()
    {
        super(6);
        values = new Vector();
    }

    public ValueListBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 6);
    }

    public void readBody()
        throws BoxParseException
    {
        // Each body byte is one value, so bodyLength 3 reads three values and 0 leaves the Vector
        // empty.
        int i = bodyLength;
        values = new Vector();
        for(int j = 0; j < i; j++)
            values.addElement(new Integer(stream.readBits(8)));

    }

    public void writeBody()
    {
        for(int i = 0; i < values.size(); i++)
        {
            int j = ((Integer)values.elementAt(i)).intValue();
            stream.writeBitsValue(j, 8);
        }

    }

    public int computeBodyLength()
    {
        // One byte per stored value.
        return values.size();
    }

    private Vector values;
}
