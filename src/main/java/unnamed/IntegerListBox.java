/*
 * Box with tag 2 storing a Vector of integers that are read and written as 10-bit fields, with the
 * count derived from the body length.
 */
package unnamed;

import java.util.Vector;

public class IntegerListBox extends AbstractBox
{

    public IntegerListBox()
    {
        super(2);
        values = new Vector(16, 64);
    }

    public IntegerListBox(BitStream bitStream)
        throws BoxParseException
    {
        super(bitStream, 2);
    }

    public void readBody()
    {
        // values are packed as 10-bit fields
        int count = bodyLength * 8 / 10;
        // A 5-byte body holds 40 bits and gives 4 values; a 3-byte body gives 24/10 = 2 values,
        // leaving 4 bits unread.
        values = new Vector(count);
        for(int j = 0; j < count; j++)
            values.addElement(new Integer(stream.readBits(10)));

    }

    public void writeBody()
    {
        for(int i = 0; i < values.size(); i++)
        {
            int value = ((Integer)values.elementAt(i)).intValue();
            // Only the low 10 bits of each value reach the stream.
            stream.writeBitsValue(value, 10);
        }

    }

    public int[] getValues()
    {
        int count = values.size();
        int result[] = new int[count];
        for(int j = 0; j < count; j++)
            result[j] = ((Integer)values.elementAt(j)).intValue();

        return result;
    }

    public int getCount()
    {
        return values.size();
    }

    public int computeBodyLength()
    {
        // Rounds 10 bits per value up to whole bytes: 3 values are 30 bits, giving (30+7)/8 = 4
        // bytes.
        return (10 * values.size() + 7) / 8;
    }

    private Vector values;
}
