package unnamed;

/**
 * One access unit, or a fragment of one, taken from a received RTP payload: its bytes, and its
 * time after the packet's RTP time as timeValue units of timeScale per second (timeScale 0: the
 * value is in the RTP clock's units). An extra value of extraSize bits, counting on past its
 * wrap, goes with it where the payload format carries one.
 */
public class BlockEntry {
	public final byte[] data;
	public final int length;
	public long timeValue;
	public long timeScale;
	public boolean hasExtra;
	public long extraValue;
	public int extraSize;

	public BlockEntry(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
}
