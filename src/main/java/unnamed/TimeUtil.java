package unnamed;

/**
 * Elapsed time of a step, for the debug messages.
 */
public class TimeUtil {
	public static String elapsed(long end, long start) {
		return Math.abs(end - start) + " ms";
	}
}
