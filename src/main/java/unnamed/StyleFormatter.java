package unnamed;

/**
 * Writes the values of the XMT-A FontStyle fields as XMT-A text: quoted MFString items.
 */
public class StyleFormatter {
	private static final String[] STYLES = { "PLAIN", "BOLD", "ITALIC", "BOLDITALIC" };

	/** A family as a quoted item. */
	public static String format(String family) {
		return TimeFormatter.encode(family);
	}

	/** A justification pair as quoted items; the second only when given. */
	public static String format(String first, String second) {
		return second == null ? format(first) : format(first) + " " + format(second);
	}

	/** A style (0 plain, 1 bold, 2 italic, 3 bold italic) as its quoted name. */
	public static String format(int style) {
		return format(STYLES[style]);
	}
}
