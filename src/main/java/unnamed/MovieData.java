package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;

/**
 * Root of an MP4 file: its top-level boxes (ftyp, moov, mdat, free, ...). The ancestor walk of
 * BoxContainer ends here.
 */
public class MovieData extends BoxContainer {
	public MovieBox movieBox;

	private final java.util.Vector mediaData = new java.util.Vector();

	public MovieData() {
		reset();
	}

	public void reset() {
		boxes.removeAllElements();
		mediaData.removeAllElements();
		movieBox = null;
	}

	public void setMovie(MovieBox movie) throws Mp4Exception {
		onBox(movie);
		addBox(movie);
		movie.attach(this, movie.getOffset(), movie.getLength());
	}

	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof MovieBox) {
			movieBox = (MovieBox) box;
		} else if (box instanceof MediaDataBox) {
			mediaData.addElement(box);
		}
	}

	/**
	 * Reads top-level boxes up to the end of the input, which must hold a movie box. A file that
	 * ends inside a box gives Mp4Exception.
	 */
	public void read(DataInput in) throws IOException {
		readFragmented(in);
		if (movieBox == null) {
			throw new Mp4Exception("no movie box");
		}
	}

	/**
	 * Reads top-level boxes up to the end of the input; the movie box may be missing.
	 */
	public void readFragmented(DataInput in) throws IOException {
		Box[] box = new Box[1];
		long pos = 0;
		try {
			for (long cb; (cb = readBox(in, pos, box)) > 0; pos += cb) {
				addBox(box[0]);
			}
		} catch (EOFException e) {
			throw new Mp4Exception("file cut short at " + pos);
		}
	}

	public void readFrom(RandomAccessFile file) throws IOException, Mp4Exception {
		reset();
		file.seek(0);
		read(file);
	}

	public void loadFrom(RandomAccessFile file) throws IOException, Mp4Exception {
		reset();
		file.seek(0);
		readFragmented(file);
	}

	/**
	 * Writes every top-level box at the file's current position.
	 */
	public void writeTo(RandomAccessFile file) throws IOException, Mp4Exception {
		for (Enumeration e = boxEnumeration(); e.hasMoreElements();) {
			((Box) e.nextElement()).write(file);
		}
	}

	public TrackData getTrackData(int trackId) throws Mp4Exception {
		TrackData data = new TrackData();
		data.track = movieBox.getTrack(trackId);
		return data;
	}

	/**
	 * Copies size bytes at file offset off out of the media data box that holds them.
	 */
	public byte[] readMediaData(boolean key, long off, int size) throws Mp4Exception {
		for (Enumeration e = mediaData.elements(); e.hasMoreElements();) {
			MediaDataBox mdat = (MediaDataBox) e.nextElement();
			byte[] data = mdat.getData();
			long start = off - mdat.getOffset();
			if (start >= 0 && start + size <= data.length) {
				byte[] sample = new byte[size];
				System.arraycopy(data, (int) start, sample, 0, size);
				return sample;
			}
		}
		throw new Mp4Exception("no media data at " + off);
	}
}
