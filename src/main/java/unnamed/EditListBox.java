/*
 * Builds an 'edts' box and keeps its SampleTimeTable child in table, whether the child comes in
 * through onBox or addEntry.
 */
package unnamed;

/**
 * 'edts': holds the edit list ('elst') of a track.
 */
public class EditListBox extends BoxContainer {
	public SampleTimeTable table;

	public EditListBox() throws Mp4Exception {
		init(null, "edts", null);
	}

	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof SampleTimeTable) {
			table = (SampleTimeTable) box;
		}
	}

	/**
	 * Records the table, adds it as a child box, then attaches it with its own offset and length.
	 */
	public void addEntry(SampleTimeTable table) throws Mp4Exception {
		onBox(table);
		addBox(table);
		table.attach(this, table.getOffset(), table.getLength());
	}
}
