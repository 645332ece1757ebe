package unnamed;

/**
 * A conversion job that reports its messages as a resource does; mode picks its variant.
 */
public abstract class ConversionTask extends Resource {
	public int mode = 0;

	public abstract boolean convert();
}
