package unnamed;

import java.util.StringTokenizer;

/**
 * Reads the values of the XMT-O fontStyle attributes as XMT-A FontStyle writes them.
 */
public class StyleUtil {
	private static final String[] FAMILIES = { "SERIF", "SANS", "TYPEWRITER" };
	private static final String[] STYLES = { "plain", "bold", "italic", "boldItalic" };

	/** The generic families serif, sans and typewriter in upper case; any other family as it is. */
	public static String normalizeFamily(String family) {
		for (int i = 0; i < FAMILIES.length; i++)
			if (FAMILIES[i].equalsIgnoreCase(family.trim()))
				return FAMILIES[i];
		return family.trim();
	}

	/** The major justification: the first of the one or two words (begin, first, middle, end). */
	public static String justifyFirst(String justify) {
		return word(justify, 0);
	}

	/** The minor justification: the second word, or null when there is one. */
	public static String justifyLast(String justify) {
		return word(justify, 1);
	}

	private static String word(String text, int index) {
		StringTokenizer t = new StringTokenizer(text, " ,;\"");
		for (int i = 0; t.hasMoreTokens(); i++) {
			String w = t.nextToken();
			if (i == index)
				return w.toUpperCase();
		}
		return null;
	}

	/** 0 plain, 1 bold, 2 italic, 3 boldItalic; null for no or another style. */
	public static Integer parseStyle(String style) {
		if (style != null)
			for (int i = 0; i < STYLES.length; i++)
				if (STYLES[i].equalsIgnoreCase(style.trim()))
					return Integer.valueOf(i);
		return null;
	}
}
