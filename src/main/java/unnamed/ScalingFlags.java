package unnamed;

/**
 * Whether the duration of a deterministic interval may be stretched or shrunk.
 */
public class ScalingFlags {
	public boolean noStretch;
	public boolean noShrink;

	public boolean hasNoStretch() {
		return noStretch;
	}

	public boolean hasNoShrink() {
		return noShrink;
	}

	public String stretchMode() {
		return noStretch ? "0" : "1";
	}

	public String shrinkMode() {
		return noShrink ? "0" : "1";
	}
}
