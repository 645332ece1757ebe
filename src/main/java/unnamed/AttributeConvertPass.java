package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pass over the switch elements, which keep their chosen alternative only.
 */
public class AttributeConvertPass extends ConversionPass {
	public AttributeConvertPass(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
	}

	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
		add(treeClasses, mapperClasses, "unnamed.SwitchElement", "unnamed.SwitchMapper");
	}
}
