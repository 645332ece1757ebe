/*
 * Turns a chromakey tree element into output DOM. createShape nests the MaterialKey built by
 * createFontStyleElement under Shape, appearance, Appearance and material elements, and
 * createFontStyleElement can also be called alone to get just the MaterialKey. Both methods read
 * the document, the name table and the key fields from the ChromakeyElement stored by init. So
 * init must succeed first, or they fail with a NullPointerException. Each MaterialKey is
 * registered in the element's name table under its DEF name.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XchChromakey extends ChildrenDefsConverter {

	/**
	 * Gates every log call in this class; while it is false, no trace output is produced.
	 */
	private static boolean trace = false;

	/**
	 * Set only by init after the type check, and null until then.
	 */
	private ChromakeyElement treeChromakey = null;

	/**
	 * Creates a shape whose appearance holds the chromakey material.
	 */
	public Element createShape () {

		Document outDoc = treeChromakey.document;
		Element shape = outDoc.createElement ("Shape");
		Element appearance = (Element) shape.appendChild (outDoc.createElement ("appearance"));
		Element appearance2 = (Element) appearance.appendChild (outDoc.createElement ("Appearance"));
		Element material = (Element) appearance2.appendChild (outDoc.createElement ("material"));
		material.appendChild (createFontStyleElement());
		return shape;
	}

	/**
	 * Creates the MaterialKey element of this chromakey.
	 */
	public Element createFontStyleElement () {

		Document outDoc = treeChromakey.document;
		Hashtable outDocElements = treeChromakey.elementsByName;

		String defValue = treeChromakey.getDefName();
		Element materialKey = outDoc.createElement ("MaterialKey");
		materialKey.setAttribute ("DEF", defValue);
		// Hashtable rejects a null key with a NullPointerException, so getDefName must return a
		// name. A second call with the same name replaces the earlier entry, leaving the newest
		// MaterialKey registered.
		outDocElements.put (defValue, materialKey);

		// Fill field keyColor of MaterialKey
		Object field = treeChromakey.keyColor;
		// A null field leaves the attribute off. A non-null field must be a String, or the cast
		// throws ClassCastException. The same pattern repeats for the five fields below.
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("keyColor");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("keyColor", value);
			}
		}

		// Fill field isKeyed of MaterialKey
		field = treeChromakey.isKeyed;
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("isKeyed");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("isKeyed", value);
			}
		}

		// Fill field isRGB of MaterialKey
		field = treeChromakey.isRGB;
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("isRGB");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("isRGB", value);
			}
		}

		// Fill field lowThreshold of MaterialKey
		field = treeChromakey.lowThreshold;
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("lowThreshold");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("lowThreshold", value);
			}
		}

		// Fill field highThreshold of MaterialKey
		field = treeChromakey.highThreshold;
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("highThreshold");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("highThreshold", value);
			}
		}

		// Fill field transparency of MaterialKey
		field = treeChromakey.transparency;
		if (field != null) {
			String value = (String) field;
			String current = materialKey.getAttribute ("transparency");
			if ( (current == null) || (! current.equals (value)) ) {
				materialKey.setAttribute ("transparency", value);
			}
		}

		return materialKey;
	}

	/**
	 * Initializes this converter with its tree element.
	 * @param context converter context
	 * @param element tree element
	 * @exception Exception if element is not a chromakey
	 */
	public void init (Xmto2XmtaConverter context, XmtElement element) throws Exception {
		super.init (context, element);

  		// super.init runs before this check, so the base converter is already set up even when the
  		// element is rejected and the exception is thrown.
  		if (!(element instanceof ChromakeyElement)) {
			if (trace) log (1, 0, "XchChromakey.init() - element=" + element + " is not an instance of chromakey");
			throw new Exception ("");
		}
		treeChromakey = (ChromakeyElement) element;

		if (trace) log (1, 0, "XchChromakey.init() - treeChromakey_=" + treeChromakey);
	}

	public String toString() {
		return "<XchChromakey>" + super.toString() + "</XchChromakey>";
	}
}
