package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pass over the elements with a customTest, which are dropped when the test fails.
 * They go before the switches, which keep the first alternative left.
 */
public class ReferenceResolvePass extends ConversionPass {
	public ReferenceResolvePass(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
	}

	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
		add(treeClasses, mapperClasses, "unnamed.CustomTestHolder", "unnamed.CustomTestAttrMapper");
	}
}
