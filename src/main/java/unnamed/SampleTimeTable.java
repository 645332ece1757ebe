package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'elst': the edits of a track. Each entry is a segment duration (movie time scale), a media time
 * (-1 for an empty edit) and a rate.
 */
public class SampleTimeTable extends VersionFlags {
	public int count;

	private Entry[] entries = new Entry[4];

	public SampleTimeTable() throws Mp4Exception {
		init(null, "elst", null);
	}

	/**
	 * Makes the list one edit of the given duration from the given media time.
	 */
	public void setValues(int duration, int mediaTime) {
		count = 0;
		addSample(duration, mediaTime, (short) 1);
	}

	/**
	 * Adds an edit; rate is the integer part of the media rate.
	 */
	public int addSample(long duration, int mediaTime, short rate) {
		if (count == entries.length) {
			Entry[] bigger = new Entry[2 * count];
			System.arraycopy(entries, 0, bigger, 0, count);
			entries = bigger;
		}
		Entry entry = new Entry();
		entry.reset();
		entry.segmentDuration = (int) duration;
		entry.mediaTime = mediaTime;
		entry.mediaRateInteger = rate;
		entries[count] = entry;
		return count++;
	}

	public short getSampleCount(int index) {
		return (short) entries[index].mediaRateInteger;
	}

	public long getDelta(int index) {
		return entries[index].mediaTime;
	}

	public long getDuration(int index) {
		return entries[index].segmentDuration & 0xffffffffL;
	}

	public void setDuration(int index, long duration) {
		entries[index].segmentDuration = (int) duration;
	}

	public long size() {
		return super.size() + 4 + 12L * count;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		count = 0;
		for (int n = in.readInt(); n > 0; n--) {
			long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
			int mediaTime = version == 1 ? (int) in.readLong() : in.readInt();
			int index = addSample(duration, mediaTime, in.readShort());
			entries[index].mediaRateFraction = in.readShort();
		}
		version = 0;
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			out.writeInt(entries[i].segmentDuration);
			out.writeInt(entries[i].mediaTime);
			out.writeShort(entries[i].mediaRateInteger);
			out.writeShort(entries[i].mediaRateFraction);
		}
	}
}
