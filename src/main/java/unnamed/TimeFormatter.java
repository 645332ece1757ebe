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

	/** Field values: an integer, a float, a pair of floats ("x y"), a double, a boolean, the items of a vector separated by spaces. */
	public static String format(int value) {
		return String.valueOf(value);
	}

	public static String format(float value) {
		return String.valueOf(value);
	}

	public static String format(float x, float y) {
		return x + " " + y;
	}

	public static String format(double value) {
		return String.valueOf(value);
	}

	public static String format(boolean value) {
		return value ? "TRUE" : "FALSE";
	}

	public static String format(java.util.Vector values) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
			s.append(i == 0 ? "" : " ").append(values.elementAt(i));
		return s.toString();
	}

	public static String formatTime(long millis) {
		return format(millis);
	}

	public static String formatScalability(float min, float max) {
		return min + " " + max;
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
