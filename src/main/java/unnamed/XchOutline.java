package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts an outline tree element into a LineProperties element.
 */
public class XchOutline extends ChildrenDefsConverter {

	private static boolean trace = false;

	/**
	 * Null until init succeeds, and both create methods require it.
	 */
	private OutlineElement treeOutline = null;

	/**
	 * Creates a shape whose material holds the outline's line properties.
	 */
	public Element createShape () {

		// Unlike the material converter, this Material2D wrapper gets no DEF or fields. Only the
		// LineProperties inside lineProps is filled.
		Document outDoc = treeOutline.document;
		Element shape = outDoc.createElement ("Shape");
		Element appearance = (Element) shape.appendChild (outDoc.createElement ("appearance"));
		Element appearance2 = (Element) appearance.appendChild (outDoc.createElement ("Appearance"));
		Element material = (Element) appearance2.appendChild (outDoc.createElement ("material"));
		Element material2D = (Element) material.appendChild (outDoc.createElement ("Material2D"));
		Element lineProps = (Element) material2D.appendChild (outDoc.createElement ("lineProps"));
		lineProps.appendChild (createFontStyleElement());

		return shape;
	}

	/**
	 * Creates the LineProperties element of this outline.
	 */
	public Element createFontStyleElement () {

		Document outDoc = treeOutline.document;
		Hashtable outDocElements = treeOutline.elementsByName;

		String defValue = treeOutline.getDefName();
		Element lineProps = outDoc.createElement ("LineProperties");
		lineProps.setAttribute ("DEF", defValue);
		// An earlier element registered under the same DEF name is replaced.
		outDocElements.put (defValue, lineProps);

		// Fill lineColor field of LineProperties
		Object field = treeOutline.lineColor;
		// Each field is written only when non-null and must be a String, or the cast throws a
		// ClassCastException.
		if (field != null) {
			String value = (String) field;
			String current = lineProps.getAttribute ("lineColor");
			if ( (current == null) || (! current.equals (value)) ) {
				lineProps.setAttribute ("lineColor", value);
			}
		}

		// Fill lineStyle field of LineProperties
		field = treeOutline.lineStyle;
		if (field != null) {
			String value = (String) field;
			String current = lineProps.getAttribute ("lineStyle");
			if ( (current == null) || (! current.equals (value)) ) {
				lineProps.setAttribute ("lineStyle", value);
			}
		}

		// Fill width field of LineProperties
		field = treeOutline.width;
		if (field != null) {
			String value = (String) field;
			String current = lineProps.getAttribute ("width");
			if ( (current == null) || (! current.equals (value)) ) {
				lineProps.setAttribute ("width", value);
			}
		}

		// Returned unattached, so the caller places it.
		return lineProps;
	}

	/**
	 * Initializes this converter with its tree element.
	 * @param context converter context
	 * @param element tree element
	 * @exception Exception if element is not an outline
	 */
	public void init (Xmto2XmtaConverter context, XmtElement element) throws Exception {
		super.init (context, element);

  		if (!(element instanceof OutlineElement)) {
			// Trace messages use the name XchOutline, not XchOutline.
			if (trace) log (1, 0, "XchOutline.init() - element=" + element + " is not an instance of outline");
			throw new Exception ("");
		}
		treeOutline = (OutlineElement) element;

		if (trace) log (1, 0, "XchOutline.init() - treeOutline_=" + treeOutline);
	}

	public String toString() {
		return "<XchOutline>" + super.toString() + "</XchOutline>";
	}
}
