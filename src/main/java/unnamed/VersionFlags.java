/*
 * Keeps a version and flags pair packed into one 32-bit word: the top byte holds the version and
 * the low 24 bits hold the flags. The box adds four bytes to the parent size, and read splits the
 * word while write rejoins it.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VersionFlags extends Box {
	public int version, flags;

	public long size() {
		return super.size() + 4;
	}

	public long read(DataInput f, long cnt, long end)
	 throws IOException, Mp4Exception {
		if (end < 4) {
			throw new IOException();
		}
		flags = f.readInt();
		// Example: the word 0x01000005 reads as version 1, flags 5.
		version = (flags >> 24);

		flags = flags & 0xffffff;
		return 4;
	}

	public void set(int versionIn, int flagsIn) {
		version = versionIn; flags = flagsIn;
	}

	public String toString() {
		return new StringBuffer("Version: ").append(version).append
		 (" Flags: ").append(flags).toString();
	}

	public void write(RandomAccessFile f) throws IOException, Mp4Exception {
		writeHeader(f);
		f.writeInt((version << 24) + flags);
	}
}
