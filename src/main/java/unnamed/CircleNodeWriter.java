package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Maps the circle element of the tree to a Circle node
 */
public class CircleNodeWriter extends BaseElementWriter {

//** Attribute Definitions

	private static boolean debug = false;

//** Instance Attributes

	private CircleElement treeCircle = null;
	
//** Public Methods

	/**
	 */
	public boolean appendGeometry(Element appendTo, ConvertContext cc) {

		// The DEF name is recorded in elementsByName so other nodes can find it. A repeated name
		// replaces the earlier entry.
		org.w3c.dom.Document d = ((XmtElement) treeCircle).document;
		Hashtable elementsByName = ((XmtElement) treeCircle).elementsByName;

	  // create Circle node
		org.w3c.dom.Element item = d.createElement("Circle");

		// assign def name and attributes
		String d1 = treeCircle.key(cc);
		item.setAttribute("DEF", d1);
		elementsByName.put(d1, item);

		String attr;

		attr = treeCircle.radius;
		// With no radius on the tree element, the Circle gets no radius attribute.
		if (attr!=null) {
			// compare this attribute with value of item's attribute
			String attrFile = item.getAttribute("radius");
			if ((attrFile==null) || !attrFile.equals(attr) ) {
			  item.setAttribute("radius", attr);
			}
		}

		appendTo.appendChild(item);

		return true;
	}

	/** Binds this writer to the given circle element.
	*/
	public void init(Xmto2XmtaConverter parent, XmtElement qRes) throws Exception {

	  super.init(parent, qRes);

		if (qRes instanceof CircleElement) {
			treeCircle = (CircleElement)qRes;

			if (debug) {
				this.log(1,0
					,"MedCircle.init() - treeCircle_=" + treeCircle);
			}
		} else {
			if (debug) {
				this.log(1,0
					,"MedCircle.init() - element=" + qRes
					+ " is not an instance of xmto2xmta.tree.circle");
			}
			// Anything but a CircleElement is rejected, so fillInGeometry can rely on treeCircle
			// being set.
			throw new Exception("");
		}

	} // init

	public String toString() {
		return "<MedCircle>"
		+ super.toString()
		+ "</MedCircle>";
	}

}
