package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'mdhd': time scale, duration and language of the media.
 */
public class MediaHeaderBox extends VersionFlags {
	public long created, modified, duration;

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
		return super.size() + (version == 1 ? 32 : 20);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		if (version == 1) {
			created = in.readLong();
			modified = in.readLong();
			timeScale = in.readInt();
			duration = in.readLong();
		} else {
			created = in.readInt() & 0xffffffffL;
			modified = in.readInt() & 0xffffffffL;
			timeScale = in.readInt();
			duration = in.readInt() & 0xffffffffL;
		}
		language = in.readShort();
		quality = in.readShort();
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		if (version == 0 && duration > 0xffffffffL) {
			version = 1;
		}
		super.write(out);
		if (version == 1) {
			out.writeLong(created);
			out.writeLong(modified);
			out.writeInt(timeScale);
			out.writeLong(duration);
		} else {
			out.writeInt((int) created);
			out.writeInt((int) modified);
			out.writeInt(timeScale);
			out.writeInt((int) duration);
		}
		out.writeShort(language);
		out.writeShort(quality);
	}
}
