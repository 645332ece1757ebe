/*
 * Converts fixed-point times: fixedToInt drops 16 fractional bits, and toMillis moves a 1900-based
 * seconds count onto the Java millisecond epoch.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtil2 {
	private final static long epochOffset;
	static {
		Calendar calendar = new GregorianCalendar(1900, Calendar.JANUARY, 1);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Negated millisecond time of 1 January 1900, so subtracting it below shifts a 1900-based
		// count to the 1970 epoch.
		epochOffset = -calendar.getTime().getTime();
	}

	public final static int fixedToInt(long value) {
		return (int) (value >>> 16);
	}

	/**
	 * Converts 32.32 fixed-point seconds since 1900 to Java milliseconds.
	 */
	public static final long toMillis(long value) {
		// Whole seconds times 1000, plus the 32-bit fraction scaled to milliseconds and rounded by
		// adding half before the shift. A fraction of 0x80000000 gives 500.
		return 1000 * ((value >> 32) & 0xFFFFFFFFL)
				+ ((1000 * (value & 0xFFFFFFFFL) + 0x80000000L) >> 32)
				- epochOffset;
	}
}
