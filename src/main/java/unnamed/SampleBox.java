package unnamed;

/**
 * 'udta': user data boxes of a movie or a track.
 */
public class SampleBox extends BoxContainer {
	public SampleBox() throws Mp4Exception {
		init(null, "udta", null);
	}

	public void addEntry(Box entry) throws Mp4Exception {
		addBox(entry);
		entry.attach(this, entry.getOffset(), entry.getLength());
	}

	/**
	 * Adds a box of the given type holding the first length bytes of data.
	 */
	public void append(String name, byte[] data, int length) throws Mp4Exception {
		FallbackBox box = new FallbackBox();
		box.init(this, name, null);
		box.setData(data, length);
		addEntry(box);
	}
}
