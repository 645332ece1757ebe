/*
 * Box with tag 5 whose body is a run of PairElement items returned by readRepeated(11, 1, 255).
 * Writing replays them in order, and the body length is the sum of their sizes.
 */
package unnamed;

public class ItemArrayBox extends AbstractBox
{

    public ItemArrayBox()
    {
        super(5);
        itemCount = 0;
        items = new PairElement[255];
    }

    public ItemArrayBox(BitStream stream1)
        throws BoxParseException
    {
        super(stream1, 5);
    }

    public void readBody()
        throws BoxParseException
    {
        items = (PairElement[])readRepeated(11, 1, 255);
        itemCount = items.length;
    }

    public void writeBody()
    {
        // itemCount, not items.length, bounds this loop and the size loop, so unused null slots
        // are never touched.
        for(int i = 0; i < itemCount; i++)
            items[i].writeTo(stream);

    }

    public int computeBodyLength()
    {
        int i = 0;
        for(int j = 0; j < itemCount; j++)
            i += items[j].computeSize();

        return i;
    }

    private PairElement items[];
    private int itemCount;
}
