package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Turns the path of a URL into a file name: %xx escapes are decoded, '+' stays.
 */
public class UrlUtil {
	public static String decodePath(String path) throws UnsupportedEncodingException {
		return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
	}
}
