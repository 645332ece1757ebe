package unnamed;

/**
 * Stamps of event cascades: each cascade that a field starts gets a new one, so a field reached
 * twice in it is updated once.
 */
public final class CascadeStamp {
	private static int last;

	public static synchronized int next() {
		return ++last;
	}
}
