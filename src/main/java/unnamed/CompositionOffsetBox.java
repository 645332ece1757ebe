package unnamed;

/**
 * 'ctts': the composition offset of each sample, stored as runs like 'stts'.
 */
public class CompositionOffsetBox extends SampleDeltaBox {
	public CompositionOffsetBox() throws Mp4Exception {
		super("ctts");
	}
}
