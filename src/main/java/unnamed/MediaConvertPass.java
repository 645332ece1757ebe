package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Early pass of the converter; no element class of this build is mapped in it.
 */
public class MediaConvertPass extends ConversionPass {
	public MediaConvertPass(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
	}

	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
	}
}
