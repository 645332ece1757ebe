package unnamed;

/**
 * The bytes of one access unit, or of a fragment of one, as they came out of a received payload.
 */
public class SampleFragment {
	public final byte[] data;
	public final int length;

	public SampleFragment(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
}
