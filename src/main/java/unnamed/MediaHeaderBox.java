/*
 * Reads and writes the 'mdhd' box: the time fields through readTimes and writeTimes of
 * TimedHeaderBox, which also carry the time scale, then a 16-bit language and a 16-bit quality.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'mdhd': time scale, duration and language of the media.
 */
public class MediaHeaderBox extends TimedHeaderBox {
	public int timeScale, language, quality;

	public MediaHeaderBox() throws Mp4Exception {
		init(null, "mdhd", null);
	}

	public void setValues(int timeScale, long created, long modified, int language, int quality, int flags) {
		set(0, flags);
		this.timeScale = timeScale;
		this.created = created;
		this.modified = modified;
		this.language = language;
		this.quality = quality;
	}

	public long size() {
		// The body adds 32 bytes in version 1 and 20 otherwise to the base header's size.
		return super.size() + (version == 1 ? 32 : 20);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		timeScale = readTimes(in, 0);
		language = in.readShort();
		quality = in.readShort();
		// The returned length is computed from the version, not taken from the size passed in.
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeTimes(out, timeScale, 0);
		out.writeShort(language);
		out.writeShort(quality);
	}
}
