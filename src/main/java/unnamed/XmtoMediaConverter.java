package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts one media element into timed par blocks: for every render state, an Insert group at its
 * start time and a Delete at its end time. init must succeed before any mapping method runs,
 * because they all read mediaElement.
 */
public class XmtoMediaConverter extends MediaConverterBase {

    private static boolean debugEnabled = false;

    // Media element being converted
    private XmtaMediaElement mediaElement = null;

    private ResourceBundle mediaRes =
        ResourceBundle.getBundle("xmto2xmta.resources.XmtaMediaRes", 
                Locale.getDefault());

    private ResourceBundle converterRes =
        ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", 
                Locale.getDefault());

    /**
     * Copy all of the nodes under cmds to a specified node.
     */
    private void copyCmds(Element to) {
        Element cmds = DomUtils.findChild(((XmtElement) mediaElement).element, "xmto:cmds");
        if (cmds == null) {
            return;
        }
        //	If a larger number of nodes get copied, consider
        //	 defining an interator to perform a depth first search.

        copyChildren(cmds, to);
    }


    /**
     * Copy all of the nodes under nodes to a specified node.
     */
    private void copyNodes(Element to) {
        Element nodes = DomUtils.findChild(((XmtElement) mediaElement).element, "xmto:nodes");
        if (nodes == null) {
            return;
        }
        //	If a larger number of nodes get copied, consider
        //	 defining an interator to perform a depth first search.

        copyChildren(nodes, to);
    }

    /**
     * Recursively copy all the children of a node.
     */
    private void copyChildren(Node from, Node to) {
        if (!from.hasChildNodes()) {
            return;
        }

        NodeList children = from.getChildNodes();
        if (children == null) {
            return;
        }

        Document to_doc = to.getOwnerDocument();
        int nChildren = children.getLength();
        Node copy = null;
        Node child;
        for (int ii=0;ii<nChildren;ii++) {
            child = children.item(ii);
            copy = null;
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    // Elements are recreated by name only, and their attributes are copied as
                    // plain name and value strings.
                    copy = to_doc.createElement(
                            ((Element)child).getNodeName());
                    to.appendChild(copy);

                    NamedNodeMap attribs = child.getAttributes();
                    Node attr;
                    for (int jj=0;jj<attribs.getLength();jj++) {
                        attr = attribs.item(jj);
                        if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
                            ((Element)copy).setAttribute(
                                    attr.getNodeName(),attr.getNodeValue());
                        } else {
                            log(2, 0, 
                                    "WARNING - unsupported attribute node. Node="+
                                    attr);
                            if (debugEnabled) {
                                log(1, 0, 
                                        "XmaXmtamedia.copy() - "+
                                "unsupported attribute node. Node="+attr);
                            }
                        }
                    }
                    break;
                case Node.TEXT_NODE:
                    //	Check for empty text nodes
                    String value = child.getNodeValue().trim();
                    if (value != null && !value.equals("")) {
                        copy = to_doc.createTextNode(
                                child.getNodeValue());
                        to.appendChild(copy);
                    }
                    break;
                default:
                    log(2, 0, 
                            "WARNING - unsupported node. Node="+child);
                    if (debugEnabled) {
                        log(1, 0, 
                                "XmaXmtamedia.copy() - "+
                                "unsupported node. Node="+child);
                    }
                    break;
            }

            // Recursion also runs when copy is null. That happens for blank text or unsupported
            // nodes. Text nodes have no children, so the call returns at the hasChildNodes check
            // before the null target is used.
            copyChildren(child, copy);
        }
    }

    /**
     *	Create a Par element for a given time.
     */
    private boolean addParForTime(TimeValue v) {

        Document doc = ((XmtElement) mediaElement).document;

        Element par = doc.createElement("par");
        mediaElement.addChild((Node)par);
        par.setAttribute("begin",TimeFormatter.formatTime(v.value));

        //	Copy the commands into the PAR statement.
        copyCmds(par);

        String outputName = element.context.outputName;
        // With no output name, the copied urls are left exactly as written.
        if (outputName == null || outputName.equals("")) {
            return true;
        }
        //	Insert the URL into the StreamSource.
        NodeList list = par.getElementsByTagName("StreamSource");
        if (list == null) {
            return true;
        }
        int nSources = list.getLength();
        Node source = null;
        Element source_el = null;
        String url_value = null;
        for (int ii=0;ii<nSources;ii++) {
            source = list.item(ii);
            if (! (source instanceof Element)) {
                continue;
            }
            source_el = (Element)source;
            url_value = source_el.getAttribute("url");
            // A relative url gets outputName prepended with no separator added. Every backslash in
            // the result becomes a forward slash. For example, outputName "out\" and url "a.mp4"
            // give "out/a.mp4".
            if (!PathUtils.isAbsolute(url_value)) {
                StringBuffer new_url = new StringBuffer(outputName);
                if (url_value != null) {
                    new_url.append(url_value);
                }
                // HACK to remove Windows path naming
                source_el.setAttribute("url",
                        new_url.toString().replace('\\', '/'));
            }
        }


        return true;
    }

    /**
     *	Create all of the nodes and fields necessary to create an 
     *	Insert. The caller is expected to provide atNode for the Insert.
     *	This could be a place holder id.
     */
    private boolean buildInsertGroup(String atNode, boolean order, 
            String renderNodeId, String touchSensor, String anchor,
            String href, TimeValue v) {

        Document doc = ((XmtElement) mediaElement).document;
        Hashtable idMap = ((XmtElement) mediaElement).elementsByName;

        // create <par> and set @begin
        Element par = doc.createElement("par");
        mediaElement.addChild((Node)par);
        par.setAttribute("begin",TimeFormatter.formatTime(v.value));

        // create <Insert> and set @atNode
        Element insert = doc.createElement("Insert");
        insert.setAttribute("atNode",atNode);
        par.appendChild((Node)insert);

        // create <OrderedGroup> and give it a DEF
        Element og = doc.createElement("OrderedGroup");
        og.setAttribute("DEF",renderNodeId);
        // add it to the global idMap
        idMap.put(renderNodeId,og);
        insert.appendChild((Node)og);	

        // create <children> for that <OrderedGroup>
        Element children = doc.createElement("children");		
        og.appendChild((Node)children);

        // create an <Anchor> if we received an anchor name.
        if (href != null && !href.equals("")) {
            Element a = doc.createElement("Anchor");
            a.setAttribute("url",href);
            children.appendChild((Node)a);

            children = doc.createElement("children");		
            a.appendChild((Node)children);
        }

        // create an orderedgroup or Layer3D depending on the dimensionality
        Element layer = null;
        // The comparison is exact and case-sensitive. Any dimension other than "3D" gives an
        // OrderedGroup.
        if (mediaElement.dimension.equals("3D")) {
            layer = doc.createElement("Layer3D");
        } else {
            layer = doc.createElement("OrderedGroup");
        }
        layer.setAttribute("DEF", anchor);
        idMap.put(anchor,layer);
        children.appendChild((Node)layer);	

        // create a <TouchSensor>
        // set @DEF to touchId 
        Element ts = doc.createElement("TouchSensor");
        ts.setAttribute("DEF",touchSensor);
        // The sensor is always created disabled.
        ts.setAttribute("enabled","false");
        idMap.put(touchSensor,ts);
        children.appendChild((Node)ts);

        // if we are ordered create an Insert for @ordered attribute
        if (order) {
            // create an <Insert> to set the @order attribute
            Element insert_order = doc.createElement("Insert");
            insert_order.setAttribute("atNode",atNode);
            insert_order.setAttribute("atField","order");
            insert_order.setAttribute("position","END");
            insert_order.setAttribute("value","-1");
            par.appendChild((Node)insert_order);	
        }

        return true;
    }

    public boolean createDeleteMapping(ConvertContext r) {
        LifeCycle lifeCycle = 
            (LifeCycle)((XmtElement) this.mediaElement).context.timeScheduler.
            getLifeCycles(r.elementKey).elementAt(r.lifeCycleIndex);

        ActiveInterval tb = (ActiveInterval)lifeCycle.intervals.elementAt(r.intervalIndex);

        Document doc = ((XmtElement) this.mediaElement).document;

        // Determining the end time.  If it's the last state
        // get the value from the ActiveInterval, otherwise from the values list
        TimeValue end = null;
        // State k ends where state k+1 starts. The last state ends at the block end. With 3 states
        // and values [v0, v1], the deletes fall at v0, v1 and end.
        if (tb.elasIds.size() - 1 == r.repeatIndex) { // last state - check End time
            end = tb.fillEndTime; 
        } else {
            end = (TimeValue)tb.repeatTimes.elementAt(r.repeatIndex);
        }

        // If the end mode is 9, the element is not removed.
        if (end.type == 9) {
            return true;
        }

        InsertNode insertPoint = null;
        TreeNode2 node = null;
        TreeNode2 parent_ = (TreeNode2)this.mediaElement;
        // The insert point is the first InsertNode found by following next links from this
        // element.
        for(node = parent_.parent;node != null; node = node.parent) {
            if(node instanceof InsertNode) {
                insertPoint = (InsertNode)node;
                break;
            }
        }

        // Without an insert point, the error is logged with the element name and any id, for
        // example: video id="v1". The element is then disposed and mapping stops.
        if (insertPoint == null) {
            MessageFormat format = 
                new MessageFormat(converterRes.getString("c"));

            //	Let the user know the element which caused the error.
            StringBuffer args = new StringBuffer();
            args.append(element.element.getNodeName());
            String eid = element.elementId;
            if (eid != null && !eid.equals("")) {
                args.append(" ").append("id").append("=\"").
                append(eid).append("\"");
            }
            log(3,0,
                    format.format(new Object[] {args}),element.element);
            element.dispose();
            return false;
        }

        //	get the pointers
        String insertId = insertPoint.nodeRef(lifeCycle.parentId);		
        String targetId = this.mediaElement.targetNodeId(r);

        // PAR
        Element par = doc.createElement("par");
        par.setAttribute("begin",TimeFormatter.formatTime(end.value));
        this.mediaElement.addChild((Node)par);

        // DELETE
        Element delete = doc.createElement("Delete");
        delete.setAttribute("atNode",targetId);
        par.appendChild((Node)delete);

        if(insertPoint.isOrdered()) {
            // Create the DELETE that will take care of the order
            Element delete2 = doc.createElement("Delete");
            delete2.setAttribute("atNode",insertId);
            delete2.setAttribute("atField","order");
            par.appendChild((Node)delete2);
            delete2.setAttribute("position",
                    String.valueOf(insertPoint.orderPosition(r)));
        }
        return true;
    }

    public boolean createInsertMapping(ConvertContext r) {
        // 	try to find the associated insert point.
        //	first by checking to see if the key got propagated.
        // 	else walk the links from the element looking for an
        //	insert point.
        InsertNode insertPoint = null;
        String key_name = mediaElement.key();
        // Without a key, the insert point is found by walking the next links. With a key, only
        // idMap is consulted by that id, and a non-InsertNode entry counts as not found.
        if (key_name == null || key_name.equals("")) {
            //	Search by chasing the links
            TreeNode2 node = null;
            TreeNode2 parent_ = (TreeNode2)this.mediaElement;
            for(node = parent_.parent;node != null; node = node.parent) {
                if(node instanceof InsertNode) {
                    insertPoint = (InsertNode)node;
                    break;
                }
            }
        } else {
            Object ip_object = ((XmtElement) this.mediaElement).idMap.get(key_name);
            if (ip_object instanceof InsertNode) {
                insertPoint = (InsertNode)ip_object;
            }
        }

        if (insertPoint == null) {
            MessageFormat format = 
                new MessageFormat(converterRes.getString("c"));

            //	Now provide useful information in the user message about the
            //	element that caused the problem.
            StringBuffer args = new StringBuffer();
            args.append(element.element.getNodeName());
            String eid = element.elementId;
            if (eid != null && !eid.equals("")) {
                args.append(" ").append("id").append("=\"").
                append(eid).append("\"");
            }
            log(3,0,
                    format.format(new Object[] {args}),element.element);
            element.dispose();
            return false;
        }

        LifeCycle lifeCycle = 
            (LifeCycle)element.context.timeScheduler.
            getLifeCycles(r.elementKey).elementAt(r.lifeCycleIndex);

        ActiveInterval tb = (ActiveInterval)lifeCycle.intervals.elementAt(r.intervalIndex);

        // For the first value, take the block start
        // For the other values, take the previous value

        TimeValue v =null;
        // State k starts at the block start when k is 0, and otherwise at values[k-1]. This
        // mirrors the end-time rule in createDeleteMapping, so each state spans one interval
        // between values.
        if(r.repeatIndex == 0) {
            v = tb.observedBegin;
        } else {
            v = (TimeValue)tb.repeatTimes.elementAt(r.repeatIndex-1); 
        }

        // get all the pointers

        String atNode = insertPoint.nodeRef(lifeCycle.parentId);		
        boolean order = insertPoint.isOrdered();
        String renderNodeId = mediaElement.targetNodeId(r);	
        String touchSensor = mediaElement.touchId(r);
        String anchor = mediaElement.anchorId(r);
        // Compute the possible href from the source element
        // that follows the media element
        String href = null;
        // Only a LinkTarget that directly follows this element supplies an href. Anything else
        // leaves the group without an Anchor.
        XmtElement j = (XmtElement)((TreeNode2)this.mediaElement).parent;
        if (j != null && ((j instanceof LinkTarget))) {
            href = (((LinkTarget)j).getHref());
        }
        // The three steps below each add a par with the same begin time, and their order matters.
        // The group must first define the anchor layer. The Insert into that anchor comes next,
        // and the copied commands are added last.
        if (! buildInsertGroup(atNode, 
                    order, 
                    renderNodeId, 
                    touchSensor, 
                    anchor,
                    href, 
                    v)
                ) {
            return false;
        }

        // Create the insert & presentation nodes 
        if( ! appendInsertElement(anchor,v)) {
            return false;
        }

        // Add the par statement with the copied commands

        if( !addParForTime(v)) {
            return false;
        }

        return true;
    }	

    /**
     *	Create an Insert into the specified node.
     */

    private boolean appendInsertElement(String toNodeId, TimeValue v) {

        Document doc = ((XmtElement) mediaElement).document;

        // PAR
        Element par = doc.createElement("par");
        mediaElement.addChild((Node)par);
        par.setAttribute("begin",TimeFormatter.formatTime(v.value));

        // INSERT
        Element ins = doc.createElement("Insert");
        ins.setAttribute("atNode",toNodeId);
        par.appendChild((Node)ins);

        // Finally copy the nodes of the element into the Insert
        copyNodes(ins);

        return true;			
    }



    /**
     *	Perform media based mapping operations
     *
     */
    public void applyMapping() {
        if (debugEnabled) {
            log(1, 0, 
                    "XmaXmtaMedia.doMapping() - entered convertElement="+element);
        }

        // The mapping result is only reported in the debug log. The caller gets no success flag.
        boolean result = true;

        result = doTimingMapping();

        if (debugEnabled) {
            log(1, 0, 
                    "XmaXmtaMedia.doMapping() - exiting success="+result);
        }
    }

    private boolean doTimingMapping() {
        if (debugEnabled) {
            log(1, 0, 
                    "XmaXmtaMedia.doTimingMapping() - entered");
        }

        boolean result = true;

        Vector lifeCycles = 
            element.context.timeScheduler.getLifeCycles(element.key);

        if (debugEnabled) {
            MediaElementMapping.logLifeCycles(element,
                    "XmaXmtaMedia.doTimingMapping()",
                    debugEnabled);
        }

        Enumeration lifeCycleEnum = lifeCycles.elements();
        while (lifeCycleEnum.hasMoreElements()) {
            LifeCycle lifeCycle = (LifeCycle)lifeCycleEnum.nextElement();

            // A life cycle with no timing blocks is an error. The element is disposed, and the
            // remaining life cycles are not processed.
            if (lifeCycle.intervals.size() <= 0) {
                //	A lifecycle without any block is reported as an error.
                MessageFormat format = new MessageFormat(mediaRes.getString("a"));
                //	Make the message for the element causing the problem better
                StringBuffer args = new StringBuffer();
                args.append(element.element.getNodeName());

                //	If the user provided an ID, add it.
                if (element.elementId != null && !element.elementId.equals("")) {
                    args.append(" ").append("id").append("=\"").
                    append(element.elementId).append("\"");
                }
                log(3,0,
                        format.format(new Object[] {args}),element.element);
                element.dispose();
                result = false;
                if (debugEnabled) {
                    log(1, 0, 
                            "XmaXmtaMedia.doTimingMapping() - exiting success="+result);
                }
                return result;
            }

            Enumeration enum2 = lifeCycle.intervals.elements();
            while (enum2.hasMoreElements()) {
                ActiveInterval block = (ActiveInterval)enum2.nextElement();

                // validate this block
                boolean check = false;

                TimeValue begin = block.computedBegin;
                TimeValue start = block.observedBegin;
                TimeValue end = block.fillEndTime;

                // A block is valid only when begin, start and end are all present. begin, start
                // and every value must use mode 1, and end must use mode 1 or 9.
                if (begin == null || start == null || end == null) {
                    check = true;
                }

                if (check == false) {
                    switch (begin.type) {
                        case 1:
                            break;
                        default:
                            check = true;
                            break;
                    }
                }
                if (check == false) {
                    switch (start.type) {
                        case 1:
                            break;
                        default:
                            check = true;
                            break;
                    }
                }
                if (check == false) {
                    switch (end.type) {
                        case 1:
                        case 9:
                            break;
                        default:
                            check = true;
                            break;
                    }
                }
                if (check == false) {
                    Enumeration enum3 = block.repeatTimes.elements();
                    while (enum3.hasMoreElements()) {
                        TimeValue context = 
                            (TimeValue)enum3.nextElement();
                        switch (context.type) {
                            case 1:
                                break;
                            default:
                                check = true;
                        }
                    }
                }
                // Any invalid block disposes the element and aborts the whole mapping. Par blocks
                // already added for earlier blocks are not removed.
                if (check) {
                    MessageFormat format = 
                        new MessageFormat(converterRes.getString("h"));
                    //	Make the message for the element causing the problem better
                    StringBuffer args = new StringBuffer();
                    args.append(element.element.getNodeName());

                    //	If the user provided an ID, add it.
                    if (element.elementId != null && 
                            !element.elementId.equals("")) {
                        args.append(" ").append("id").append("=\"").
                        append(element.elementId).append("\"");
                    }
                    log(3,0,
                            format.format(new Object[] {args}),element.element);
                    element.dispose();
                    result = false;
                    if (debugEnabled) {
                        log(1, 0, 
                                "XmaXmtaMedia.doTimingMapping() - exiting success="+result);
                    }
                    return result;
                }

                Enumeration enum4 = block.elasIds.elements();
                while (enum4.hasMoreElements()) {
                    ConvertContext state = (ConvertContext)enum4.nextElement();
                    // For each state the Insert is built before the Delete. The first failure
                    // returns false at once.
                    result = createInsertMapping(state);

                    if (!result) {
                        if (debugEnabled) {
                            log(1, 0, 
                                    "XmaXmtaMedia.doTimingMapping() - exiting success="+result);
                        }
                        return result;
                    }
                    result = createDeleteMapping(state);
                    if (!result) {
                        if (debugEnabled) {
                            log(1, 0, 
                                    "XmaXmtaMedia.doTimingMapping() - exiting success="+result);
                        }
                        return result;
                    }
                }
            }
        }
        if (debugEnabled) {
            log(1, 0, 
                    "XmaXmtaMedia.doTimingMapping() - exiting success="+result);
        }
        return result;
    }

    /**
     * 	Initialise the converter with its context and the media element.
     */

    public void init(Xmto2XmtaConverter ctx, XmtElement element) 
    throws java.lang.Exception {
        // The base class is initialised first, whatever the element type. For an element that is
        // not an XmtaMediaElement, the exception leaves mediaElement null.
        super.init(ctx,element);

        //	Make sure we are working with an Xmta element
        if (!(element instanceof XmtaMediaElement)) {
            if (debugEnabled) {
                log(1, 0, 
                        "XmaXmtaMedia.init() - element="+element+
                        " is not an instance of xmtaMedia");
            }
            throw new java.lang.Exception("");
        }
        mediaElement = (XmtaMediaElement)element;
        if (debugEnabled) {
            log(1, 0, 
                    "XmaXmtaMedia.init() - treeXmtaMediaElement_="+
                    mediaElement);
        }
    }
}
