package unnamed;

/**
 * Reads numbers and texts from attribute values.
 */
public class IntegerParser {
	/** The integer, or null when the text is not one. */
	public static Integer parse(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Resolves the backslash escapes of a text. */
	public static String unescape(String text) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
				c = text.charAt(++i);
			s.append(c);
		}
		return s.toString();
	}
}
