package unnamed;

import java.util.Vector;

public class IntegerListBox extends AbstractBox
{

    public IntegerListBox()
    {
        super(2);
        values = new Vector(16, 64);
    }

    public IntegerListBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 2);
    }

    public void readBody()
    {
        // values are packed as 10-bit fields
        int i = bodyLength * 8 / 10;
        values = new Vector(i);
        for(int j = 0; j < i; j++)
            values.addElement(new Integer(stream.readBits(10)));

    }

    public void writeBody()
    {
        for(int i = 0; i < values.size(); i++)
        {
            int j = ((Integer)values.elementAt(i)).intValue();
            stream.writeBitsValue(j, 10);
        }

    }

    public int[] getValues()
    {
        int i = values.size();
        int ai[] = new int[i];
        for(int j = 0; j < i; j++)
            ai[j] = ((Integer)values.elementAt(j)).intValue();

        return ai;
    }

    public int getCount()
    {
        return values.size();
    }

    public int computeBodyLength()
    {
        return (10 * values.size() + 7) / 8;
    }

    private Vector values;
}
