/*
 * Models a track's 'mdia' box and keeps direct references to its media header, handler and media
 * information children. onBox files each child under its field by type. The setters used to build
 * a track in memory go through add.
 */
package unnamed;

/**
 * 'mdia': media header, handler and media information of a track.
 */
public class MediaBox extends BoxContainer {
	public MediaHeaderBox mediaHeader;

	public MediaInfoHeader mediaInfoHeader;

	public MediaInformation info;

	public MediaBox() throws Mp4Exception {
		init(null, "mdia", null);
	}

	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof MediaHeaderBox) {
			mediaHeader = (MediaHeaderBox) box;
		} else if (box instanceof MediaInfoHeader) {
			mediaInfoHeader = (MediaInfoHeader) box;
		} else if (box instanceof MediaInformation) {
			info = (MediaInformation) box;
		}
	}

	/**
	 * Records the child in its field, appends it, then attaches it to this box at its own offset
	 * and length.
	 */
	private void add(Box box) throws Mp4Exception {
		onBox(box);
		addBox(box);
		box.attach(this, box.getOffset(), box.getLength());
	}

	public void setMediaHeader(MediaHeaderBox header) throws Mp4Exception {
		add(header);
	}

	public void setMediaInfoHeader(MediaInfoHeader handler) throws Mp4Exception {
		add(handler);
	}

	public void setInfo(MediaInformation info) throws Mp4Exception {
		add(info);
	}
}
