package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a region element to XMTA: a Transform2D holding a Layer2D with two
 * ordered groups, inserted into the enclosing region child.
 */
public class RegionMapper extends MediaConverterBase {
    /**
     * Indicators for logging messages.
     */
    private static boolean logEnabled = false;
    /**
     * The region to be mapped.
     */
    private RegionElement treeRegion = null;
    /**
     * A ResourceBundle to provide localization.
     */
    private ResourceBundle messages =
        ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Inserts the region's Transform2D/Layer2D structure into the enclosing
     * region child and sets its order.
     */
    public boolean convertRegion() {

        Document doc = ((XmtElement) treeRegion).document;
        Hashtable elemByName = ((XmtElement) treeRegion).elementsByName;
        TreeRegionChild treeRegionChild = null;

        // The region is inserted into the nearest TreeRegionChild ancestor. Without one, message
        // "c" is logged, the region is disposed and false is returned.
        TreeNode2 parentNode = ((TreeNode2) treeRegion).parent;
        while (parentNode != null) // loop to root
            {
            if (parentNode instanceof TreeRegionChild) {
                treeRegionChild = (TreeRegionChild) parentNode;
                break;
            }
            parentNode = parentNode.parent;
        }
        // If RegionChild was not found in region.parent chain, leave.
        if (treeRegionChild == null) {
            MessageFormat formatter = new MessageFormat(messages.getString("c"));
            StringBuffer arg = new StringBuffer();
            arg.append(element.element.getNodeName());
            String id = element.elementId;
            if (id != null && !id.equals("")) {
                arg.append(" ").append("id").append("=\"").append(id).append("\"");
            }
            log(3, 0, formatter.format(new Object[] { arg }), element.element);
            treeRegion.dispose();
            return false;
        }

        // The region child's key is the atNode of both the Insert and the order entry.
        String key = treeRegionChild.getKey();
        Element par = doc.createElement("par");
        treeRegion.addChild(par);

        // Regions are inserted at time 0, not at a scheduled time.
        par.setAttribute("begin", TimeFormatter.format(0L));
        Element insNodeElem = doc.createElement("Insert");
        insNodeElem.setAttribute("atNode", key);
        par.appendChild(insNodeElem);
        Element transformElem = doc.createElement("Transform2D");
        String transName = treeRegion.makeTransformDef();
        transformElem.setAttribute("DEF", transName);
        elemByName.put(transName, transformElem);

        String translation = treeRegion.translation;
        if (translation != null && !translation.equals("")) {
            transformElem.setAttribute("translation", translation);
        }
        insNodeElem.appendChild(transformElem);
        Node children = transformElem.appendChild(doc.createElement("children"));

        Element layerElem = doc.createElement("Layer2D");
        String lyName = treeRegion.makeLayerDef();
        layerElem.setAttribute("DEF", lyName);
        elemByName.put(lyName, layerElem);

        String size = treeRegion.size;
        if (size != null && !size.equals("")) {
            layerElem.setAttribute("size", size);
        }
        children.appendChild(layerElem);
        Node layerChildren = layerElem.appendChild(doc.createElement("children"));

        Element groupElem = doc.createElement("OrderedGroup");
        String groupName = treeRegion.makeOrderedDef();

        groupElem.setAttribute("DEF", groupName);
        elemByName.put(groupName, groupElem);
        // The OrderedGroup from makeOrderedDef precedes the one from makeGroupDef in the layer's
        // children.
        layerChildren.appendChild(groupElem);
        groupElem.appendChild(doc.createElement("children"));

        Element regGroupElem = doc.createElement("OrderedGroup");
        String regGroupName = treeRegion.makeGroupDef();

        regGroupElem.setAttribute("DEF", regGroupName);
        elemByName.put(regGroupName, regGroupElem);
        layerChildren.appendChild(regGroupElem);
        regGroupElem.appendChild(doc.createElement("children"));

        Element setOrder = doc.createElement("Insert");
        setOrder.setAttribute("atNode", key);
        setOrder.setAttribute("atField", "order");
        setOrder.setAttribute("position", "END");
        // The order value comes from defaultOrder and is appended at END.
        setOrder.setAttribute("value", defaultOrder());
        par.appendChild(setOrder);

        return true;
    }

    /**
     * Main conversion entry point.
     */
    public void applyMapping() {

        if (logEnabled) {
            log(1, 0, "GrpRegion.doMapping() - entered convertElement=" + element);
        }
        boolean success = convertRegion();
        if (logEnabled) {
            log(1, 0, "GrpRegion.doMapping() - exiting success=" + success);
        }
    }
    /**
     * Use the current region's ID if present, else walk the sibling list
     * backward for its iteration ID, else walk the sibling list forward
     * for the minimum iteration Id, else use 1. 
     */
    public String defaultOrder() {
        String regionId = treeRegion.regionId;
        // The region's own id, or any earlier sibling's id, is returned as is, even if it is not a
        // number.
        if (regionId != null && !regionId.equals("")) return regionId;
        Vector siblings = ((TreeNode2)treeRegion).parent.getChildren();
        int size = siblings.size();
        // If the region is not in the list, i is -1. The backward scan is then skipped and the
        // forward scan covers every sibling.
        int i = siblings.indexOf(treeRegion);
        int j = i-1;
        while (j>=0) {
        	Object sib = siblings.elementAt(j);
        	if (sib instanceof RegionElement) {
        		regionId = ((RegionElement)sib).regionId;
        		if (regionId != null && !regionId.equals("")) return regionId;
        	}
        	j--;
        }
        Integer minIter = null;
        j = i+1;
        // Later siblings count only when IntegerParser returns a value; the smallest wins. For
        // example, later ids "5", "x" and "3" give "3". When nothing qualifies, the result is "1".
        while (j<size) {
        	Object sib = siblings.elementAt(j);
        	if (sib instanceof RegionElement) {
        		regionId = ((RegionElement)sib).regionId;
        		if (regionId != null && !regionId.equals("")) {
        			Integer iter = IntegerParser.parse(regionId);
        			if (iter != null) {
        				if (minIter == null || iter.compareTo(minIter)<0) {
        					minIter = iter;
        				}
        			}
        		}
        	}
			j++;
        }
        if (minIter != null) return minIter.toString();
    	return "1";
    }
    /**
     * Initialize member variables of class.
     *<p>
     * @param converter    a reference to an Xmto2XmtaConverter object.
     * @param xmtoElement the tree element to be mapped.
     * @exception Exception if xmtoElement is not a region, or propagated from the parent's init method.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement xmtoElement) throws Exception {
        super.init(converter, xmtoElement);
        if ((xmtoElement instanceof RegionElement) == false) {
            if (logEnabled) {
                log(1, 0, "GrpRegion.init() - element=" + xmtoElement + " is not an instance of region");
            }
            // A non-region element is refused with an exception.
            throw new Exception("");
        }
        this.treeRegion = (RegionElement) xmtoElement;
        if (logEnabled) {
            log(1, 0, "GrpRegion.init() - treeRegion_=" + treeRegion);
        }

    }

    /**
     * To String method.
     *@return the mapper wrapped in region tags.
     */
    public String toString()
        {
        StringBuffer output = new StringBuffer("<region>").append(super.toString()).append("</region>");

        return output.toString();
    }
}
