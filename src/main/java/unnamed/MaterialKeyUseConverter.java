/*
 * Supplies the MaterialKey element and material field to the shared use conversion, and resolves
 * the Replace target through a MaterialKeyResolver stored under the context's element key.
 */
package unnamed;

import java.util.Hashtable;

public class MaterialKeyUseConverter extends UseChildrenConverter {

	public String elementName() {
		return "MaterialKey";
	}

	public String attributeName() {
		return "material";
	}

	/**
	 * Return the string which represents the target node of the MaterialKey Replace.
	 */
	public String getTargetNodeId(ConvertContext context) {
		String string = "";
		if (context == null) {
			return string;
		}
		XmtElement target = element;
		Hashtable elementsByKey = target.elementsByKey;
		target = (XmtElement)elementsByKey.get(context.elementKey);
		if (!(target instanceof MaterialKeyResolver)) {
			return string;
		}
		string = ((MaterialKeyResolver)target).getNodeId(context);
		// A null id from the resolver becomes empty, so atNode is never set to null.
		if (string == null) {
			string = "";
		}
		return string;
	} // getTargetNodeId()

}
