package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Box holding a growable int array of track ids whose type string is "hint" by default or is given
 * by the caller. addTrackId appends an id and returns its index. read fills the array with size/4
 * big-endian ints, and size adds 4 bytes per id to the header size. write emits the header and
 * then each id.
 */
public class TrackIdListBox extends Box
{

    public TrackIdListBox()
        throws Mp4Exception
    {
        count = 0;
        trackIds = new int[64];
        init(null, "hint", null);
    }

    public TrackIdListBox(String s)
        throws Mp4Exception
    {
        count = 0;
        trackIds = new int[64];
        init(null, s, null);
    }

    public int addTrackId(int trackId)
        throws Mp4Exception
    {
        // Repeats resize until the array has room at index count, so one resize step that is too
        // small is still enough overall.
        for(; trackIds.length <= count; trackIds = TimeConverter.resize(trackIds));
        trackIds[count] = trackId;
        count++;
        return count - 1;
    }

    public int getTrackId(int index)
    {
        return trackIds[index];
    }

    public long size()
    {
        return super.size() + (long)(4 * count);
    }

    public long read(DataInput datainput, long filePos, long size)
        throws IOException, Mp4Exception
    {
        // Negative sizes and id counts beyond the int range are rejected before the cast.
        if(size < 0L || size / 4L > (long)Integer.MAX_VALUE)
            throw new IOException();
        int n = (int)(size / 4L);
        // Starts with at most 64 slots and doubles them as ids arrive, capped at n, so the full
        // array is not allocated before data is read: n = 200 grows 64, 128, 200.
        int ids[] = new int[Math.min(n, 64)];
        int i = 0;
        for(; i < n; i++)
        {
            if(ids.length <= i)
            {
                int larger[] = new int[(int)Math.min((long)n, 2L * (long)ids.length)];
                System.arraycopy(ids, 0, larger, 0, i);
                ids = larger;
            }
            ids[i] = datainput.readInt();
        }

        // count and trackIds change only after every readInt succeeds, so an IOException leaves
        // the old list; bytes beyond a multiple of 4 are not read, yet size is still returned.
        count = n;
        trackIds = ids;
        return size;
    }

    public String toString()
    {
        String s = "";
        if(count > 0)
            s = String.valueOf(trackIds[0]);
        for(int i = 1; i < count; i++)
            s = (new StringBuffer(String.valueOf(s))).append(", ").append(trackIds[i]).toString();

        return (new StringBuffer("TrackReferenceTypeAtom")).append("  track Ids count: ").append(count).append(" track Ids: ").append(s).toString();
    }

    public void write(RandomAccessFile randomaccessfile)
        throws IOException, Mp4Exception
    {
        writeHeader(randomaccessfile);
        for(int i = 0; i < count; i++)
            randomaccessfile.writeInt(trackIds[i]);

    }

    public int count;
    public int trackIds[];
}
