package unnamed;

/**
 * A movie user data entry for hinting: an 'hnti' box holding the given bytes.
 */
public class SampleEntry extends FallbackBox {
	public short id;

	public void init(short id, byte[] data, int length) throws Mp4Exception {
		init(null, "hnti", null);
		this.id = id;
		setData(data, length);
	}
}
