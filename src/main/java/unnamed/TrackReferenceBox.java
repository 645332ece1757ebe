package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Container box of type "tref" whose children are TrackIdListBox entries. addReference calls the
 * onBox hook, which is empty here, then adds the child and attaches it to this container with its
 * offset and length. read requires the container to consume exactly the declared size. write
 * refuses an empty container.
 */
public class TrackReferenceBox extends BoxContainer
{

    public TrackReferenceBox()
        throws Mp4Exception
    {
        init(null, "tref", null);
    }

    public int addReference(TrackIdListBox trackidlistbox)
        throws Mp4Exception
    {
        // The index is taken before addBox so that it names the new box's position: with 2 boxes
        // already present, the new one gets 2.
        int index = boxCount();
        onBox(trackidlistbox);
        addBox(trackidlistbox);
        trackidlistbox.attach(this, trackidlistbox.getOffset(), trackidlistbox.getLength());
        return index;
    }

    public int getCount()
    {
        return boxCount();
    }

    public void onBox(Box box)
        throws Mp4Exception
    {
    }

    public TrackIdListBox getReference(int index)
    {
        return (TrackIdListBox)getBox(index);
    }

    public long size()
    {
        return super.size();
    }

    public long read(DataInput datainput, long filePos, long size)
        throws IOException, Mp4Exception
    {
        // Any mismatch between the bytes the container read and the declared size becomes an
        // IOException.
        if(size != super.read(datainput, filePos, size))
            throw new IOException();
        else
            return size;
    }

    public String toString()
    {
        return (new StringBuffer("TrackReference")).append(" entryCount(): ").append(boxCount()).append(super.toString()).toString();
    }

    public void write(RandomAccessFile randomaccessfile)
        throws IOException, Mp4Exception
    {
        // Writing with no references throws Mp4Exception instead of emitting an empty container.
        if(boxCount() == 0)
            throw new Mp4Exception();
        else
            super.write(randomaccessfile);
    }
}
