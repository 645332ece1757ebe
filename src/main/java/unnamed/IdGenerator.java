package unnamed;

/**
 * Makes the element keys and the DEF names and ids of one conversion. Each category has its own
 * prefix; reset starts a new conversion.
 */
public class IdGenerator {
	private static int keys = 0;
	private static int ids = 0;

	public static synchronized void reset() {
		keys = 0;
		ids = 0;
	}

	public static synchronized Integer nextKey() {
		return Integer.valueOf(++keys);
	}

	/** The fixed ids of the initial object descriptor (0) and of its scene (1) and OD (2) streams. */
	public static String makeId(int category) {
		return String.valueOf(category + 1);
	}

	/** A new DEF name of the given category. */
	public static synchronized String nextId(int category) {
		return "N" + category + "_" + (++ids);
	}

	public static String nextLabel(int category) {
		return nextId(category);
	}
}
