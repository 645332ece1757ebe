/*
 * Builds and writes a 'trak' container. Each setter or adder sends its box through add, which
 * stores it in the field matching its type, adds it to the container and attaches it here. write
 * refuses to run unless both a header and a media box have been set.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'trak': header, media, edit list ('edts', kept under sampleSizes), references and user data.
 */
public class TrackBox extends BoxContainer {
	public TrackHeader trackHeader;

	public MediaBox media;

	public EditListBox sampleSizes;

	public TrackReferenceBox trackReferences;

	public SampleBox userData;

	public TrackBox() throws Mp4Exception {
		init(null, "trak", null);
	}

	/**
	 * A box of none of these types fills no field. A second box of a type already seen replaces
	 * the first in that field.
	 */
	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof TrackHeader) {
			trackHeader = (TrackHeader) box;
		} else if (box instanceof MediaBox) {
			media = (MediaBox) box;
		} else if (box instanceof EditListBox) {
			sampleSizes = (EditListBox) box;
		} else if (box instanceof TrackReferenceBox) {
			trackReferences = (TrackReferenceBox) box;
		} else if (box instanceof SampleBox) {
			userData = (SampleBox) box;
		}
	}

	/**
	 * onBox runs first, so the typed field is set before the box joins the container. attach keeps
	 * the box's own offset and length.
	 */
	private void add(Box box) throws Mp4Exception {
		onBox(box);
		addBox(box);
		box.attach(this, box.getOffset(), box.getLength());
	}

	public void setHeader(TrackHeader header) throws Mp4Exception {
		add(header);
	}

	public void setMedia(MediaBox media) throws Mp4Exception {
		add(media);
	}

	public void addEdit(EditListBox edit) throws Mp4Exception {
		add(edit);
	}

	public void setTrackReferences(TrackReferenceBox references) throws Mp4Exception {
		add(references);
	}

	public void addSampleBox(SampleBox box) throws Mp4Exception {
		add(box);
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		// Without a header or media, an Mp4Exception is thrown before super.write outputs
		// anything.
		if (trackHeader == null || media == null) {
			throw new Mp4Exception();
		}
		super.write(out);
	}
}
