/*
 * Turns a material tree element into a Material2D DOM element, which createShape can wrap in
 * Shape, appearance, Appearance and material elements. createFontStyleElement copies the
 * emissiveColor, filled and transparency fields and registers the result under its DEF name. It
 * then hands the first outline child to an XchOutline converter, so that converter's
 * LineProperties lands inside a lineProps child. init must run first to store the MaterialElement
 * that both methods read.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Material's custom converter.
 */
 public class XchMaterial extends ChildrenDefsConverter {

	/**
	 * While this is false, every trace and error report in this class is skipped.
	 */
	private static boolean trace = false;

	private MaterialElement treeMaterial = null;
	
	/**
	 * Creates a shape whose appearance holds the material.
	 */
	public Element createShape () {

		Document outDoc = treeMaterial.document;
		Element shape = outDoc.createElement ("Shape");
		Element appearance = (Element) shape.appendChild (outDoc.createElement ("appearance"));
		Element appearance2 = (Element) appearance.appendChild (outDoc.createElement ("Appearance"));
		Element material = (Element) appearance2.appendChild (outDoc.createElement ("material"));
		material.appendChild (createFontStyleElement());

		return shape;
	}

	/**
	 * Creates the Material2D element of this material.
	 */
	public Element createFontStyleElement () {

		Document outDoc = treeMaterial.document;
		Hashtable outDocElements = treeMaterial.elementsByName;

		String defValue = treeMaterial.getDefName();
		Element material = outDoc.createElement ("Material2D");
		material.setAttribute ("DEF", defValue);
		// A null name makes Hashtable throw a NullPointerException, and a repeated name replaces
		// the earlier entry.
		outDocElements.put (defValue, material);

		// Fill field emissiveColor of Material2D
		Object field = treeMaterial.emissiveColor;
		if (field != null) {
			String value = (String) field;
			String current = material.getAttribute ("emissiveColor");
			if ( (current == null) || (! current.equals (value)) ) {
				material.setAttribute ("emissiveColor", value);
			}
		}

		// Fill field filled of Material2D
		field = treeMaterial.filled;
		if (field != null) {
			String value = (String) field;
			String current = material.getAttribute ("filled");
			if ( (current == null) || (! current.equals (value)) ) {
				material.setAttribute ("filled", value);
			}
		}

		// Fill field transparency of Material2D
		field = treeMaterial.transparency;
		if (field != null) {
			String value = (String) field;
			String current = material.getAttribute ("transparency");
			if ( (current == null) || (! current.equals (value)) ) {
				material.setAttribute ("transparency", value);
			}
		}

		// lineProps is appended before the search, so it stays in the output even when it is
		// empty, for instance when no child is an OutlineElement.
		Element lineProps = outDoc.createElement ("lineProps");
		material.appendChild (lineProps);

		// Convert the first child line properties with the outline converter
		try {
			Class cls = Class.forName ("unnamed.XchOutline");
			if (cls != null) {
				Enumeration e = treeMaterial.getChildren().elements();
				XmtElement child;
				// Scans the children in enumeration order and stops at the first OutlineElement.
				// If none is found, the method returns at once with lineProps empty. Later outline
				// children are ignored.
				do {
					if (!e.hasMoreElements()) {
						return material;
					}
					child = (XmtElement) e.nextElement();
				} while (!(child instanceof OutlineElement));
				ChildrenDefsConverter outline = (ChildrenDefsConverter) cls.newInstance();
				outline.init (treeMaterial.context, child);
				lineProps.appendChild (outline.createFontStyleElement());
			}
		} catch (Exception exc) {
			if (trace) {
				treeMaterial.reportError (1, 0, "XchMaterial.setMaterial() - Unable to create class=outline exception=" + exc);
			}
		}

		return material;
	}

	/**
	 * Initializes this converter with its tree element.
	 * @param context converter context
	 * @param element tree element
	 * @exception Exception if element is not a material
	 */
	public void init (Xmto2XmtaConverter context, XmtElement element) throws Exception {
		super.init (context, element);

  		if (!(element instanceof MaterialElement)) {
			if (trace) log (1, 0, "XchMaterial.init() - element=" + element + " is not an instance of material");
			throw new Exception ("");
		}
		treeMaterial = (MaterialElement) element;

		if (trace) log (1, 0, "XchMaterial.init() - treeMaterial_=" + treeMaterial);
	}

	public String toString() {
		return "<XchMaterial>" + super.toString() + "</XchMaterial>";
	}
}
