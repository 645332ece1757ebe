package unnamed;

public class LinePropertiesUseConverter extends UseChildrenConverter {

	public String elementName() {
		return "LineProperties";
	}

	public String attributeName() {
		return "lineProps";
	}

	/**
	 * Return the string which represents the target node of the LineProperties Replace,
	 * taken from the parent of the use element.
	 */
	public String getTargetNodeId(ConvertContext context) {
		String string = "";
		if (context == null) {
			return string;
		}
		// The target comes from the use element's parent, not from the context key; context only
		// gates null and is passed to getNodeId.
		XmtElement parent = (XmtElement)((TreeNode2)element).parent;
		if (parent instanceof MaterialElement) {
			string = ((MaterialElement)parent).getNodeId(context);
			if (string == null || string.equals("")) {
				string = "";
			}
		}
		return string;
	} // getTargetNodeId()

}
