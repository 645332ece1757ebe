/*
 * Box with tag 1 holding up to 255 Record entries, with entryCount marking the used slots. Reading
 * replaces the array with what readWhileIn returns for types 1 and 17, so its length then equals
 * entryCount. Writing and sizing go through each entry in order.
 */
package unnamed;

import java.util.Arrays;

public class EntryListBox extends AbstractBox
{

    public EntryListBox()
    {
        super(1);
        entryCount = 0;
        entries = new Record[255];
    }

    public EntryListBox(Record record)
    {
        super(1);
        entryCount = 1;
        entries = new Record[255];
        entries[0] = record;
    }

    public EntryListBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 1);
    }

    public void addEntry(Record record)
        throws BoxParseException
    {
        // Adding a 256th entry throws BoxParseException.
        if(entryCount == 255)
        {
            throw new BoxParseException();
        } else
        {
            // After readBody the array may be exactly entryCount long; copyOf widens it to 255
            // slots so the append fits.
            if(entryCount == entries.length)
                entries = Arrays.copyOf(entries, 255);
            entries[entryCount++] = record;
            return;
        }
    }

    public void readBody()
        throws BoxParseException
    {
        entries = (Record[])readWhileIn(allowedTypes, 1, 255);
        entryCount = entries.length;
    }

    public void writeBody()
    {
        for(int i = 0; i < entryCount; i++)
            entries[i].writeTo(stream);

    }

    public Record getEntry(int i)
    {
        return entries[i];
    }

    public int computeBodyLength()
    {
        // The body size is the sum of the entry sizes, and an empty box gives 0.
        int i = 0;
        for(int j = 0; j < entryCount; j++)
            i += entries[j].computeSize();

        return i;
    }

    private static final int allowedTypes[] = {
        1, 17
    };
    public Record entries[];
    public int entryCount;

}
