/*
 * Tracks the data reference child of a 'dinf' box.
 */
package unnamed;

/**
 * 'dinf': holds the data reference box of a track.
 */
public class DataInformationBox extends BoxContainer {
	private DataReferenceBox dataRef;

	public DataInformationBox() throws Mp4Exception {
		init(null, "dinf", null);
	}

	/**
	 * Records any DataReferenceBox that reaches it; a later one replaces the earlier.
	 */
	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof DataReferenceBox) {
			dataRef = (DataReferenceBox) box;
		}
	}

	public DataReferenceBox getDataRef() {
		return dataRef;
	}

	/**
	 * Records, adds and reparents the box. attach keeps its offset and length and only changes the
	 * parent.
	 */
	public void setDataRef(DataReferenceBox dataRef) throws Mp4Exception {
		onBox(dataRef);
		addBox(dataRef);
		dataRef.attach(this, dataRef.getOffset(), dataRef.getLength());
	}
}
