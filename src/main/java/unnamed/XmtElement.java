/*
 * Keeps one DOM element of a converted document together with shared registries and queued output
 * nodes. init must run first: it stores the element, the shared tables and the converter context,
 * assigns a key and registers the element by key and by id. validateAttributes then feeds each DOM
 * attribute to setAttribute, which subclasses extend, and reports the ones nobody handles.
 * attachChildren and attachTrailingChildren move the nodes queued by the add*Child methods under
 * parents supplied by the nearest AtNodeElement, and dispose drops an element and its subtree from
 * the tree, elementsByKey and idMap.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class XmtElement extends TreeNode2 {
    // element id
    public String elementId = null;
    // key
    public Integer key = null;
    // DOM element
    public Element element;
    // hash table for elements ids
    public Hashtable idMap; 
    public Hashtable elementsByName;
    // hash table for elements by keys 
    public Hashtable elementsByKey;
    public Document document;
    /**
     * Receives every message from reportError, so init must have set it before any report.
     */
    public Xmto2XmtaConverter context;
    /**
     * Queues filled by the add*Child methods: attachChildren sends children, head, middle and tail
     * nodes to four target parents, and attachTrailingChildren sends trailingChildren to a fifth.
     */
    private Vector children = new Vector();
    private Vector tailChildren = new Vector();
    private Vector headChildren = new Vector();
    private Vector middleChildren = new Vector();
    private Vector trailingChildren = new Vector();
    private ResourceBundle messages = ResourceBundle.getBundle ("xmto2xmta.resources.Xmto2XmtaRes",
							       Locale.getDefault());

    public XmtElement() {
    }

    public void addChild (Node child) {
	children.add (child);
    }

    public void addTrailingChild (Node child) {
	trailingChildren.add (child);
    }

    public void addTailChild (Node child) {
        tailChildren.add (child);
    }

    public void addHeadChild (Node child) {
        headChildren.add (child);
    }

    public void addMiddleChild (Node child) {
        middleChildren.add (child);
    }


    public boolean isValid() {
	return true;
    }

    public void reportError (int level, int number, String message) {
	reportError (level, number, message, null, null);
    }

    public void reportError (int level, int number, String message, Element element) {
	reportError (level, number, message, element, null);
    }

    /**
     * The two shorter overloads pass null for the element and attribute they lack; each report
     * becomes a ConversionMessage dispatched through context.
     */
    public void reportError (int level, int number, String message, Element element, String attribute) {
	ConversionMessage msg = new ConversionMessage (context, level, number, message, 
						       element, attribute);
	context.dispatchMessage (msg);
    }

    /** Reports a level 3 message about an attribute of this element: g (invalid value) or l (missing). */
    public void reportAttribute (String messageKey, String name, String value) {
	String ref = element.getNodeName() + (elementId == null ? "" : " id=\"" + elementId + "\"");
	reportError (3, 0, new MessageFormat (messages.getString (messageKey)).format (new Object[] { ref, name, value }), element, name);
    }

    /**
     * Handles only id and returns false for every other name, which tells callers the attribute is
     * not handled here; a null or empty id keeps the current elementId and is reported with
     * message g at level 3.
     */
    public boolean setAttribute (String name, String value) {
	if ("id".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		elementId = value;
	    } else {
		// report message
		Format format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append
			(elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else
	    return false;
    }

    /**
     * Must be called before any method that reads element, context or the tables. DOM getAttribute
     * returns "" for an absent attribute, which is turned into null so later code can test for
     * null; a non-empty id goes into idMap, where a second element with the same id replaces the
     * first.
     */
    public void init (Element element, 
		      Hashtable idMap, 
		      Hashtable elementsByName, 
		      Hashtable elementsByKey, 
		      Document document, 
		      Xmto2XmtaConverter context) {

	this.element = element;
	this.idMap = idMap;
	this.elementsByName = elementsByName;
	this.document = document;
	this.context = context;
	this.elementsByKey = elementsByKey;
	this.key = IdGenerator.nextKey();
	this.elementsByKey.put (key, this);
	this.elementId = element.getAttribute ("id");
	if (elementId != null) {
	    if (elementId.equals ("")) {
		elementId = null;
	    } else {
		idMap.put (elementId, this);
	    }
	}
    }

    /**
     * Walks from this element itself up through parent links to the first AtNodeElement and takes
     * its four target parents. With no such ancestor, or any of the four null, it reports message
     * c at level 3, removes this element and its subtree with dispose and returns false. Otherwise
     * each queue is appended in insertion order; DOM appendChild moves a node that already has a
     * parent.
     */
    public boolean attachChildren() {
	Node docChildParent = null;
	Node docHeadParent = null;
	Node docMiddleParent = null;
	Node docTrailParent = null;
	TreeNode2 tmp = this;
	// find the nearest AtNodeElement ancestor
	while (tmp != null) {
	    if (tmp instanceof AtNodeElement) {
		docChildParent = ((AtNodeElement)tmp).getChildParent();
		docHeadParent = ((AtNodeElement)tmp).getHeadParent();
		docMiddleParent = ((AtNodeElement)tmp).getMiddleParent();
		docTrailParent = ((AtNodeElement)tmp).getTailParent();
		break;

	    } else {
		tmp = tmp.parent;
	    }

	}
	if ((docChildParent == null) ||
	    (docHeadParent == null) ||
	    (docMiddleParent == null) ||
	    (docTrailParent == null)) {
	    // report message
	    Format format = new MessageFormat (messages.getString ("c"));
	    StringBuffer elementRef = new StringBuffer();
	    elementRef.append (element.getNodeName());
	    String id = elementId;
	    if ((id != null) && !id.equals ("")) {
		elementRef.append (" ").append ("id").append ("=\"").append (id).append ("\"");
	    }
	    reportError (3, 0,
			 format.format (new Object[] { elementRef }),
			 element);
	    dispose();
	    return false;
	} else {
	    Enumeration en = children.elements();
	    while (en.hasMoreElements()) {
		docChildParent.appendChild ((Node) en.nextElement());
	    }
	    en = headChildren.elements();
	    while (en.hasMoreElements()) {
		docHeadParent.appendChild ((Node) en.nextElement());
	    }
	    en = middleChildren.elements();
	    while (en.hasMoreElements()) {
		docMiddleParent.appendChild ((Node) en.nextElement());
	    }
	    en = tailChildren.elements();
	    while (en.hasMoreElements()) {
		docTrailParent.appendChild ((Node) en.nextElement());
	    }
	    
	    return true;
	}
    }

    /**
     * Same ancestor lookup as attachChildren but for the trailing parent only; a missing one also
     * reports and disposes this element.
     */
    public boolean attachTrailingChildren() {
        Node docTrailingParent = null;
        TreeNode2 tmp = this;
        // find the nearest AtNodeElement ancestor
        while (tmp != null) {
            if (tmp instanceof AtNodeElement) {
                docTrailingParent = ((AtNodeElement)tmp).getTrailingParent();
                break;

            } else {
                tmp = tmp.parent;
            }

        }
	if (docTrailingParent == null) {
            // report message
	    Format format = new MessageFormat (messages.getString ("c"));
	    StringBuffer elementRef = new StringBuffer();
            elementRef.append (element.getNodeName());
            String id = elementId;
            if ((id != null) && !id.equals ("")) {
                elementRef.append (" ").append ("id").append ("=\"").append (id).append ("\"");
            }
            reportError (3, 0,
                         format.format (new Object[] { elementRef }),
                         element);
            dispose();
            return false;
        } else {
	    Enumeration en = trailingChildren.elements();
	    while (en.hasMoreElements()) {
		docTrailingParent.appendChild ((Node) en.nextElement());
	    }
	    return true;
	}
    }


    public void dispose() {
	// Iterates over a copy because each child's dispose removes that child from this element's
	// child list, which would otherwise change under the enumeration; every child must be an
	// XmtElement or the cast fails.
	Enumeration en = new Vector (getChildren()).elements();
	while (en.hasMoreElements()) {
	    ((XmtElement)en.nextElement()).dispose();
	}
	// Unregisters the key and id, then detaches from the parent, which must be non-null here.
	elementsByKey.remove (key);
	if (elementId != null) {
	    idMap.remove (elementId);
	}
	super.parent.removeChild (this);
    }

    /**
     * For an element named par with id a, renders <par id="a">, then the TreeNode2 text, then
     * </par>.
     */
    public String toString() {
	StringBuffer result = new StringBuffer();
	String elementName = element.getNodeName();
	String id = elementId;
	result.append ("<").append (elementName);
	if ((id != null) && !id.equals ("")) {
	    result.append (" ").append ("id").append ("=\"").append (id).append ("\"");
	}
	result.append (">");
	result.append (super.toString());
	result.append ("</").append (elementName).append (">");
	return result.toString();
    }

    /** Syntax step of the converter: reads and checks the attributes. */
    public boolean doValidateSyntax() {
	return validateAttributes();
    }

    /** Insert step of the converter (parents first): attaches the queued nodes. */
    public boolean doInsertIntoXmtaTree() {
	return attachChildren();
    }

    /** Finish step of the converter (children first): attaches the trailing nodes. */
    public boolean endTree() {
	return attachTrailingChildren();
    }

    /**
     * Only non-empty names and values reach setAttribute, so an attribute such as x="" is never
     * handled there. An unhandled attribute is still accepted when getSpecified is false, that is,
     * when the document supplied it as a default instead of the source giving it. All others are
     * reported at level 2 with message e, and the method returns true even after such reports.
     */
    public boolean validateAttributes() {
	NamedNodeMap map = element.getAttributes();
	for (int i = 0; i < map.getLength(); i++) {
	    Node item = map.item (i);
	    if (item.getNodeType() == Node.ATTRIBUTE_NODE) {
		String name = item.getNodeName();
		String value = item.getNodeValue();
		boolean isParsed = false;
		if ((name != null) && (value != null) && !name.equals ("") && !value.equals ("")) {
		    isParsed = setAttribute (name, value);
		}
		if (!isParsed && (item instanceof Attr)) {
		    Attr xmlAttr = (Attr)item;
		    isParsed = !xmlAttr.getSpecified();
		}
		if (!isParsed) {
		    // report message
		    Format format = new MessageFormat (messages.getString ("e"));
		    StringBuffer elementRef = new StringBuffer();
		    elementRef.append (element.getNodeName());
		    String id = element.getAttribute ("id");
		    if ((id != null) && !id.equals ("")) {
			elementRef.append (" ").append ("id").append ("=\"").append (id).append ("\"");
		    }
		    StringBuffer attrRef = new StringBuffer();
		    attrRef.append (name);
		    // An attribute foo="1" on a par without id gives the arguments par and foo="1"; an
		    // empty value gives just foo.
		    if ((value != null) && !value.equals ("")) {
			attrRef.append ("=\"").append (value).append ("\"");    
		    }
		    reportError (2, 0,
				 format.format (new Object[] { elementRef.toString(),
								   attrRef.toString() }),
				 element, name);
		}
	    }
	}
	return true;
	
    }
}
