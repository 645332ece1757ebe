package unnamed;

/**
 * Whether the native multiplex engine is at hand.
 */
public class NativeSupport {
	/** The class of the native multiplex engine (Transcoder and MultiplexEncoder). */
	public static final String ENGINE = "unnamed.NativeMultiplexer";

	public static boolean isSupported() {
		try {
			return Class.forName(ENGINE) != null;
		}
		catch (Throwable ex) {
			return false;
		}
	}
}
