package unnamed;

import java.util.Date;

/**
 * Time and array helpers of the MP4 boxes.
 */
public class TimeConverter {
	/**
	 * Seconds since 1904-01-01 00:00 UTC, the MP4 epoch; null means now.
	 */
	public static long toMacTime(Date date) {
		long millis = date == null ? System.currentTimeMillis() : date.getTime();
		return millis / 1000L + 2082844800L;
	}

	/**
	 * A copy twice as long (at least 16).
	 */
	public static int[] resize(int[] values) {
		int[] bigger = new int[Math.max(16, values.length * 2)];
		System.arraycopy(values, 0, bigger, 0, values.length);
		return bigger;
	}
}
