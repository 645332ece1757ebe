package unnamed;

import java.awt.Color;

/**
 * Writes times (milliseconds as XMT-A seconds) and field values as XMT-A text.
 */
public class TimeFormatter {
	/** 1500 gives "1.5", -1000 gives "-1". */
	public static String format(long millis) {
		String s = String.valueOf(millis / 1000.0);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	public static String formatTime(long millis) {
		return format(millis);
	}

	public static String formatScalability(float min, float max) {
		return min + " " + max;
	}

	/** Two strings as the quoted items of an MFString field; the second only when given. */
	public static String format(String first, String second) {
		return second == null ? encode(first) : encode(first) + " " + encode(second);
	}

	/** A FontStyle style (0 plain, 1 bold, 2 italic, 3 bold italic) as its quoted name. */
	public static String format(int style) {
		return encode(new String[] { "PLAIN", "BOLD", "ITALIC", "BOLDITALIC" }[style]);
	}

	/** A string as the quoted item of an MFString field. */
	public static String encode(String text) {
		StringBuffer s = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\')
				s.append('\\');
			s.append(c);
		}
		return s.append('"').toString();
	}

	/** A color as an SFColor value: "r g b", each from 0 to 1. */
	public static String formatColor(Color color) {
		float[] c = color.getRGBColorComponents(null);
		return c[0] + " " + c[1] + " " + c[2];
	}

	/** Colors as an MFColor value: the SFColor values separated by spaces. */
	public static String formatColors(Color[] colors) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < colors.length; i++)
			s.append(i == 0 ? "" : " ").append(formatColor(colors[i]));
		return s.toString();
	}
}
