/*
 * Supplies the FontStyle element and fontStyle field to the shared use conversion, and resolves
 * the Replace target through a FontStyleResolver stored under the context's element key.
 */
package unnamed;

import java.util.Hashtable;

public class FontStyleUseConverter extends UseChildrenConverter {

	public String elementName() {
		return "FontStyle";
	}

	public String attributeName() {
		return "fontStyle";
	}

	/**
	 * Return the string which represents the target node of the FontStyle Replace.
	 */
	public String getTargetNodeId(ConvertContext context) {
		String string = "";
		if (context == null) {
			return string;
		}
		XmtElement target = element;
		Hashtable elementsByKey = target.elementsByKey;
		target = (XmtElement)elementsByKey.get(context.elementKey);
		// A missing key yields null, which fails this test, so the result stays empty.
		if (target instanceof FontStyleResolver) {
			string = ((FontStyleResolver)target).getFontStyleNodeId(context);
			if (string == null || string.equals("")) {
				string = "";
			}
		}
		return string;
	} // getTargetNodeId()

}
