package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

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

	/** The number, or 0 when the text is not one. */
	public static int parseInt(String text) {
		Integer i = parse(text);
		return i == null ? 0 : i.intValue();
	}

	public static Integer parseInteger(String text) {
		return parse(text);
	}

	/** The float, or null when the text is not one. */
	public static Float parseFloat(String text) {
		try {
			return Float.valueOf(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Two floats separated by spaces or a comma, or null. */
	public static Vector parseFloatPair(String text) {
		Vector v = parseVector(text);
		if (v.size() != 2)
			return null;
		for (int i = 0; i < 2; i++) {
			Float f = parseFloat((String) v.elementAt(i));
			if (f == null)
				return null;
			v.setElementAt(f, i);
		}
		return v;
	}

	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean parseBoolean(String text) {
		return text.trim().equalsIgnoreCase("true");
	}

	public static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static short parseShort(String text) {
		return (short) parseInt(text);
	}

	/** The items of a list separated by spaces or commas. */
	public static Vector parseVector(String text) {
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(text, " ,\t\n\r");
		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		return v;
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
