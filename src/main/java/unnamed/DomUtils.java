package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM lookups.
 */
public class DomUtils {
	/** The first child element with the given qualified name, or null. */
	public static Element findChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return (Element) n;
		return null;
	}
}
