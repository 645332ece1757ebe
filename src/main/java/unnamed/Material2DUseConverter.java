/*
 * Supplies the Material2D element and material field to the shared use conversion, and resolves
 * the Replace target through a MaterialResolver stored under the context's element key.
 */
package unnamed;

import java.util.Hashtable;

public class Material2DUseConverter extends UseChildrenConverter {

	public String elementName() {
		return "Material2D";
	}

	public String attributeName() {
		return "material";
	}

	/**
	 * Return the string which represents the target node of the Material2D Replace.
	 */
	public String getTargetNodeId(ConvertContext context) {
		String string = "";
		if (context == null) {
			return string;
		}
		XmtElement target = element;
		Hashtable elementsByKey = target.elementsByKey;
		target = (XmtElement)elementsByKey.get(context.elementKey);
		// A missing key or any other element type returns the empty id.
		if (!(target instanceof MaterialResolver)) {
			return string;
		}
		string = ((MaterialResolver)target).getNodeId(context);
		if (string == null) {
			string = "";
		}
		return string;
	} // getTargetNodeId()

}
