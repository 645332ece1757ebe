package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps a rectangle element to an XMTA Rectangle node.
 */
public class RectangleMapper extends BaseElementWriter {
    /**
     * Indicators for logging messages.
     */
    private static boolean logEnabled = false;
    /**
     * The rectangle to be mapped.
     */
    private RectangleElement treeRectangle = null;

    /**
     * Adds a Rectangle node for this rectangle to the given element.
     *@param layer the rectangle will be added to this as <Rectangle> node.
     */
    public boolean appendGeometry(Element layer, ConvertContext context) {

        Document doc = ((XmtElement) treeRectangle).document;
        Hashtable elemByName = ((XmtElement) treeRectangle).elementsByName;

        // The DEF depends on the context, so each context gets its own Rectangle.
        String rectangleDef = treeRectangle.getDefName(context);
        Element rectangle = doc.createElement("Rectangle");
        rectangle.setAttribute("DEF", rectangleDef);
        elemByName.put(rectangleDef, rectangle);
        String size = treeRectangle.size;
        // Size is set whenever it is not null, even when empty, unlike the empty checks in the
        // other mappers.
        if (size != null)
            rectangle.setAttribute("size", size);
        layer.appendChild(rectangle);

        // This always reports success.
        return true;
    }
    /**
     * Initialize member variables of class.
     *<p>
     * @param converter    a reference to an Xmto2XmtaConverter object.
     * @param xmtoElement the tree element to be mapped.
     * @exception Exception if xmtoElement is not a rectangle, or propagated from the parent's init method.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement xmtoElement) throws Exception {
        super.init(converter, xmtoElement);
        if ((xmtoElement instanceof RectangleElement) == false) {
            if (logEnabled) {
                log(1, 0, "MedRectangle.init() - element=" + xmtoElement + " is not an instance of xmto2xmta.tree.rectangle");
            }
            // A non-rectangle element is refused with an exception.
            throw new Exception("");
        }
        this.treeRectangle = (RectangleElement) xmtoElement;
        if (logEnabled) {
            log(1, 0, "MedRectangle.init() - treeRectangle_=" + treeRectangle);
        }

    }

    /**
     * To String method.
     *@return the mapper wrapped in MedRectangle tags.
     */
    public String toString()
        {
        StringBuffer output = new StringBuffer("<MedRectangle>").append(super.toString()).append("</MedRectangle>");

        return output.toString();
    }
}
