package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Maps the string element of the tree to a Text node
 */
public class TextNodeWriter extends BaseElementWriter {

//** Attribute Definitions

	private static boolean debug = false;

//** Instance Attributes

	private StringElement treeString = null;
	
//** Public Methods

	public boolean appendGeometry(org.w3c.dom.Element appendTo, ConvertContext cc) {

		org.w3c.dom.Document d = ((XmtElement) treeString).document;
		Hashtable elementsByName = ((XmtElement) treeString).elementsByName;

	  // create and add Text node
		org.w3c.dom.Element item = d.createElement("Text");

		// assign def name and attributes
		String d1 = treeString.key(cc);
		item.setAttribute("DEF", d1);
		elementsByName.put(d1, item);

		String attr;

		attr = treeString.text; 
		// The text is unescaped, then re-encoded. A null text leaves the string attribute unset.
		if (attr != null) {
			// use un/escape
			attr = TimeFormatter.encode(IntegerParser.unescape(attr));
		}
		if (attr!=null) {
			item.setAttribute("string", attr);
		}

		appendTo.appendChild(item);

    // Append fontstyle as subnode
 		Element item2 = d.createElement("fontStyle");
 		// The fontStyle child is always added. It stays empty when no style class is loaded or no
 		// descriptor child exists.
 		item.appendChild(item2);
		ElementWriter mcFontStyle =null;
		try {
			if (fontStyleClass != null) {
				// A fresh writer is created on every call.
				mcFontStyle = (ElementWriter) fontStyleClass.newInstance();
			}
		} catch (Exception exc) {
			if (debug)
				this.log(1,0
				,"MedString.fillInGeometry() - Unable to create class=FontStyle exception="
				+ exc);
		}
		// the first descriptor child element fills in the fontstyle
		java.util.Enumeration chEnum = ((MediaConverterBase) this).element.getChildren().elements();
	  // Only the first DescriptorNode child fills the style. Without a style class the loop still
	  // walks every child.
	  while (chEnum.hasMoreElements()) {
	  	XmtElement elem = (XmtElement)chEnum.nextElement();
	  	if (mcFontStyle!=null) {
		  	if (elem instanceof DescriptorNode) {
		  		mcFontStyle.writeFontStyle(elem, cc, item2);
		  		break;
		  	}
		  }
	  }

		return true;
	}

	/** Binds this writer to the given string element.
	*/
	public void init(Xmto2XmtaConverter parent, XmtElement qRes) throws Exception {

	  super.init(parent, qRes);
		
		// check lists...
		if (!classesLoaded) {
		  // The class is loaded once for all instances; loadFontStyleClass repeats the check.
		  loadFontStyleClass();
	  }

		if (qRes instanceof StringElement) {
			treeString = (StringElement)qRes;

			if (debug) {
				this.log(1,0
					,"MedString.init() - treeString_=" + treeString);
			}
		} else {
			if (debug) {
				this.log(1,0
					,"MedString.init() - element=" + qRes
					+ " is not an instance of xmto2xmta.tree.string");
			}
			throw new Exception("");
		}

	} // init

	private static boolean classesLoaded = false;
	private static Class fontStyleClass = null;

	private void loadFontStyleClass() {
		if (classesLoaded) return; // dont try to load twice!
		// The flag is set before the attempt, so a failed load is not retried and fontStyleClass
		// stays null.
		classesLoaded = true;
		try {
			Class newCls = Class.forName("unnamed.FontStyleWriter");
			fontStyleClass = newCls;
		} catch (Exception exc) {
			if (debug)
				this.log(1,0
				,"MedString.initializeClassLists() - Unable to create classes for fontstyle exception="
				+ exc);
		}
	}


	public String toString() {
		return "<MedString>"
		+ super.toString()
		+ "</MedString>";
	}

}
