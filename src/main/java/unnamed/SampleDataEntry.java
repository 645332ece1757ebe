package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'url ': the location of the media data as a zero-terminated URL, or none when it is in this file.
 */
public class SampleDataEntry extends DataReference {
	public SampleDataEntry() throws Mp4Exception {
		init(null, "url ", null);
	}

	/**
	 * No location bytes make the entry self-contained.
	 */
	public void setData(int streamType, int streamId, byte[] buffer, int size) {
		location = new byte[size];
		if (size > 0) {
			System.arraycopy(buffer, 0, location, 0, size);
		}
		set(0, size == 0 ? 1 : 0);
	}

	public long size() {
		return super.size() + (location.length > 0 ? 1 : 0);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		int end = 0;
		while (end < location.length && location[end] != 0) {
			end++;
		}
		byte[] url = new byte[end];
		System.arraycopy(location, 0, url, 0, end);
		location = url;
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		if (location.length > 0) {
			out.write(0);
		}
	}
}
