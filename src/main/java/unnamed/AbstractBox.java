/*
 * Base for tagged boxes read from a BitStream: the stream constructor passes the tag to
 * TaggedRecord and reads the box at once. readNextBox keeps reading tags until createBox returns a
 * box, and returns null when readTag gives -1.
 */
package unnamed;

public abstract class AbstractBox extends TaggedRecord
{

    public AbstractBox()
    {
        super(0);
    }

    public AbstractBox(int tag)
    {
        super(tag);
    }

    public AbstractBox(BitStream stream, int tag)
        throws BoxParseException
    {
        super(tag);
        readFrom(stream);
    }

    private AbstractBox createBox(int tag)
        throws BoxParseException
    {
        // Tags 1 to 6 each build their subclass from the shared stream. Any other tag has its
        // length read and its body skipped, and the null result makes readNextBox try the next
        // tag.
        switch(tag)
        {
        case 1:
            return new EntryListBox(stream);

        case 2:
            return new IntegerListBox(stream);

        case 3:
            return new ChildTableBox(stream);

        case 4:
            return new PairListBox(stream);

        case 5:
            return new ItemArrayBox(stream);

        case 6:
            return new ValueListBox(stream);

        default:
            // unknown tag: skip its body
            stream.skipBytes(readLength(stream));
            break;
        }
        return null;
    }

    public AbstractBox readNextBox()
        throws BoxParseException
    {
        int tag;
        AbstractBox box;
        do
        {
            tag = readTag();
            if(tag == -1)
                return null;
            box = createBox(tag);
        } while(box == null);
        return box;
    }

}
