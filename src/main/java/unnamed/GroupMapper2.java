/*
 * Converts a group tree element into XMTA DOM output, with one timed Insert and one timed Delete
 * for each timing context the group has. applyMapping runs doTimingMapping, which reads the
 * group's life cycles from the context's timing table and checks every time value's type. For each
 * context it then calls mapInsert followed by mapDelete. Both methods find the target InsertNode,
 * either through the group's target id in idMap or by walking up the parent chain, and both give
 * up with a logged message if there is none. Every DEF-named node that mapInsert builds is
 * registered in elementsByName. init must run first, because the other methods dereference
 * treeGroup.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a group element to XMTA.
 * Wraps element's output within a transform for the group's transform value.
 * Applies timing based on group's begin and end timing values
 */
public class GroupMapper2 extends MediaConverterBase {

    /**
     * Indicators for logging messages.
     */
    private static boolean logEnabled = false;

    /**
     * The group to be mapped.
     */
    private GroupElement treeGroup = null;

    /**
     * A ResourceBundle to provide localization.
     */
    private ResourceBundle messages =
        ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Schedules the Delete of the group's node, and of its order entry when
     * the enclosing insert node is ordered, for the given context.
     */
    public boolean mapDelete(ConvertContext startContext) {
        // The life cycle for this context is selected by its elementKey and then by its
        // lifeCycleIndex within that key's list, the same way mapInsert selects it.
        TimingTable timeScheduler = ((XmtElement) treeGroup).context.timeScheduler;
        LifeCycle lifeCycle =
            (LifeCycle) timeScheduler.getLifeCycles(startContext.elementKey).elementAt(
                startContext.lifeCycleIndex);
        Vector intervals = lifeCycle.intervals;
        TimeValue endValue = null;
        ActiveInterval actIvl = null;
        // With intervals, the end of a repeat depends on its index: the last repeat ends at the
        // interval's fillEndTime, and an earlier repeat n ends at repeatTimes[n]. The count of
        // repeats comes from elasIds. Example: with three contexts lastChoice is 2, so repeatIndex
        // 2 ends at fillEndTime and repeatIndex 0 ends at repeatTimes[0]. That is also the time
        // mapInsert uses as the begin of repeatIndex 1, so consecutive repeats meet without a gap.
        if (intervals.size() > 0) {
            actIvl = (ActiveInterval) intervals.elementAt(startContext.intervalIndex);
            int lastChoice = actIvl.elasIds.size() - 1;
            if (lastChoice == startContext.repeatIndex) {
                endValue = actIvl.fillEndTime;
            }
            else {
                endValue = (TimeValue) actIvl.repeatTimes.elementAt(startContext.repeatIndex);
            }
        }
        else {
            // Without intervals the end sample ends the group. When called from doTimingMapping, a
            // null sample timing has already been rejected on this path.
            SampleTiming st = timeScheduler.getSampleTiming(element.key);
            endValue = st.getEndSample();
        }
        // kind 9: no delete is scheduled
        if (endValue.type == 9) return true;
        Document doc = ((XmtElement) treeGroup).document;
        InsertNode insNode = null;
        String targetId = treeGroup.getTargetId();
        // A null or empty target id means the nearest InsertNode ancestor is used. Otherwise the
        // id is looked up in idMap, and a hit that is not an InsertNode leaves insNode null,
        // exactly as with no hit at all.
        if (targetId == null || targetId.equals("")) {
            TreeNode2 parentNode = ((TreeNode2) treeGroup).parent;
            while (parentNode != null) // loop to root
            {
                if (parentNode instanceof InsertNode) {
                    insNode = (InsertNode) parentNode;
                    break;
                }
                parentNode = parentNode.parent;
            }
        }
        else {
            Object ref = ((XmtElement) treeGroup).idMap.get(targetId);
            if (ref instanceof InsertNode) {
                insNode = (InsertNode) ref;
            }
        }
        // If Insert has not been found by now, leave.
        if (insNode == null) {
            // Message "c" is formatted with the element's node name, followed by id="..." when an
            // id exists, for example group id="g1". It is logged at level 3. The group is then
            // disposed, and the false return makes doTimingMapping stop.
            MessageFormat formatter = new MessageFormat(messages.getString("c"));
            StringBuffer arg = new StringBuffer();
            arg.append(element.element.getNodeName());
            String id = element.elementId;
            if (id != null && !id.equals("")) {
                arg.append(" ").append("id").append("=\"").append(id).append("\"");
            }
            log(3, 0, formatter.format(new Object[] { arg }), element.element);
            treeGroup.dispose();
            return false;
        }
        // The reference is computed for the life cycle's parentId. Here it is used only for the
        // order removal below.
        String insRef = insNode.nodeRef(lifeCycle.parentId);
        // The par begins at the computed end time, so the Delete inside it fires at that moment.
        Element parNode = doc.createElement("par");
        parNode.setAttribute("begin", TimeFormatter.format(endValue.value));
        treeGroup.addChild((Node) parNode);
        Element delNodeElem = doc.createElement("Delete");
        // makeDefName is given the same context that mapInsert used to name the OrderedGroup, so
        // this Delete removes the group inserted for this exact context.
        String setDelNode = treeGroup.makeDefName(startContext);
        delNodeElem.setAttribute("atNode", setDelNode);
        parNode.appendChild(delNodeElem);
        // Ordered insert nodes also have the group's entry removed from their order field, at the
        // position orderPosition computes for this context. This undoes the order entry mapInsert
        // appended at END.
        if (insNode.isOrdered()) {
            Element setOrderDel = doc.createElement("Delete");
            setOrderDel.setAttribute("atNode", insRef);
            setOrderDel.setAttribute("atField", "order");
            parNode.appendChild(setOrderDel);
            setOrderDel.setAttribute(
                "position",
                String.valueOf(insNode.orderPosition(startContext)));
        };
        return true;
    }

    /**
     * Create an intermediate node for the insert element, if the content is
     * LinkTarget.  Create the insert.
     */
    public boolean mapInsert(ConvertContext startContext) {
        Document doc = ((XmtElement) treeGroup).document;
        Hashtable elemByName = ((XmtElement) treeGroup).elementsByName;
        // Uses the same insert node lookup as mapDelete. Here the failure path disposes element
        // instead of treeGroup.
        InsertNode insNode = null;
        String targetId = treeGroup.getTargetId();
        if (targetId == null || targetId.equals("")) {
            TreeNode2 parentNode = ((TreeNode2) treeGroup).parent;
            while (parentNode != null) // loop to root
            {
                if (parentNode instanceof InsertNode) {
                    insNode = (InsertNode) parentNode;
                    break;
                }
                parentNode = parentNode.parent;
            }
        }
        else {
            Object ref = ((XmtElement) treeGroup).idMap.get(targetId);
            if (ref instanceof InsertNode) {
                insNode = (InsertNode) ref;
            }
        }
        // If Insert has not been found by now, leave.
        if (insNode == null) {
            MessageFormat formatter = new MessageFormat(messages.getString("c"));
            StringBuffer arg = new StringBuffer();
            arg.append(element.element.getNodeName());
            String id = element.elementId;
            if (id != null && !id.equals("")) {
                arg.append(" ").append("id").append("=\"").append(id).append("\"");
            }
            log(3, 0, formatter.format(new Object[] { arg }), element.element);
            element.dispose();
            return false;
        }
        // With intervals, repeat 0 begins at observedBegin and repeat n begins at
        // repeatTimes[n-1]. Example: observedBegin 2 and repeatTimes [5, 8] give begins of 2, 5
        // and 8 for repeatIndex 0, 1 and 2. endValue is always fillEndTime, and here it only sets
        // the transition span. Without intervals, the group begins at the previous sample, not the
        // start sample.
        TimingTable timeScheduler = element.context.timeScheduler;
        LifeCycle lifeCycle =
            (LifeCycle) timeScheduler.getLifeCycles(startContext.elementKey).elementAt(
                startContext.lifeCycleIndex);
        Vector intervals = lifeCycle.intervals;
        TimeValue startValue = null;
        TimeValue endValue = null;
        SampleTiming st = null;
        ActiveInterval actIvl = null;
        if (intervals.size() > 0) {
            actIvl = (ActiveInterval) intervals.elementAt(startContext.intervalIndex);
            endValue = actIvl.fillEndTime;
            if (startContext.repeatIndex == 0) {
                startValue = actIvl.observedBegin;
            }
            else {
                startValue = (TimeValue) actIvl.repeatTimes.elementAt(startContext.repeatIndex - 1);
            }
        }
        else {
            st = timeScheduler.getSampleTiming(element.key);
            endValue = st.getEndSample();
            startValue = st.getPrevSample();
        }
        // The Insert below targets this reference, and the order insert of an ordered node targets
        // it too.
        String insRef = insNode.nodeRef(lifeCycle.parentId);
        Element par = doc.createElement("par");
        treeGroup.addChild((Node) par);

        // All inserts for this context share one par that begins at the start time.
        par.setAttribute("begin", TimeFormatter.format(startValue.value));
        Element insNodeElem = doc.createElement("Insert");
        insNodeElem.setAttribute("atNode", insRef);
        par.appendChild(insNodeElem);
        Element groupElem = doc.createElement("OrderedGroup");
        // This DEF name is the one mapDelete later targets with atNode, so both methods must keep
        // using makeDefName with the same context.
        String groupName = treeGroup.makeDefName(startContext);

        groupElem.setAttribute("DEF", groupName);
        elemByName.put(groupName, groupElem);
        insNodeElem.appendChild(groupElem);

        Node children = doc.createElement("children");
        groupElem.appendChild(children);
        // The inserted hierarchy is:
        // Switch > choice > Transform2D > children > [Anchor > children >]
        //   Switch > choice > OrderedGroup > children > Layer2D > children > OrderedGroup
        // with a disabled TouchSensor beside the outer Switch.
        // Create switch and transform
        Element switchElem = doc.createElement("Switch");
        // The outer Switch is registered by DEF name in elementsByName, which is a name-keyed
        // table, so a later put with the same name replaces the earlier entry.
        String s = treeGroup.makeSwitchDef(startContext);
        switchElem.setAttribute("DEF", s);
        elemByName.put(s, switchElem);

        // set whichChoice indexed attributeif not null
        String whichChoice = treeGroup.whichChoice;
        // When the group gives no whichChoice, "0" selects the only choice, which holds the
        // Transform2D, so the content starts out shown.
        if (whichChoice != null && !whichChoice.equals("")) {
            switchElem.setAttribute("whichChoice", whichChoice);
        }
        else {
            switchElem.setAttribute("whichChoice", "0");
        }
        children.appendChild(switchElem);
        // appendChild returns the appended node, so groupChoice is the new choice element and not
        // the Switch.
        Node groupChoice = switchElem.appendChild(doc.createElement("choice"));
        Element transElem = doc.createElement("Transform2D");
        s = treeGroup.makeTransformDef(startContext);
        transElem.setAttribute("DEF", s);
        elemByName.put(s, transElem);

        // set center, scale, translation, scaleOrientation and rotationAngle
        // attributes of Transform2D if not null
        String center = treeGroup.center;
        // Each transform attribute is copied only when it is non-empty. Otherwise it is left off
        // the Transform2D entirely.
        if (center != null && !center.equals("")) {
            transElem.setAttribute("center", center);
        }
        String scale = treeGroup.scale;
        if (scale != null && !scale.equals("")) {
            transElem.setAttribute("scale", scale);
        }
        String scaleOrientation = treeGroup.scaleOrientation;
        if (scaleOrientation != null && !scaleOrientation.equals("")) {
            transElem.setAttribute("scaleOrientation", scaleOrientation);
        }
        String translation = treeGroup.translation;
        if (translation != null && !translation.equals("")) {
            transElem.setAttribute("translation", translation);
        }
        String rotationAngle = treeGroup.rotationAngle;
        if (rotationAngle != null && !rotationAngle.equals("")) {
            transElem.setAttribute("rotationAngle", rotationAngle);
        }
        groupChoice.appendChild(transElem);
        Node transChildren = transElem.appendChild(doc.createElement("children"));
        // When the direct parent is a LinkTarget with a non-empty href, an Anchor is placed
        // between the Transform2D and its content. transChildren is re-pointed to the Anchor's own
        // children, so the inner Switch ends up inside the link. An empty href adds no Anchor.
        TreeNode2 parentNode = ((TreeNode2) treeGroup).parent;
        if (parentNode != null && parentNode instanceof LinkTarget) {
            String href = ((LinkTarget) parentNode).getHref();
            if (href != null && !href.equals("")) {
                Element anchorElem = doc.createElement("Anchor");
                anchorElem.setAttribute("url", href);
                transChildren.appendChild(anchorElem);
                transChildren = doc.createElement("children");
                anchorElem.appendChild(transChildren);
            }
        }
        // The inner Switch always starts on choice 0, whatever the group's whichChoice is.
        Element chSwitch = doc.createElement("Switch");
        String sChSwitch = treeGroup.makeChoiceSwitchDef(startContext);
        chSwitch.setAttribute("DEF", sChSwitch);
        chSwitch.setAttribute("whichChoice", "0");

        elemByName.put(sChSwitch, chSwitch);
        transChildren.appendChild(chSwitch);
        Node rhslChoice = chSwitch.appendChild(doc.createElement("choice"));

        Element chGroupElem = doc.createElement("OrderedGroup");
        // makeGroupDef gives this inner OrderedGroup its own name, separate from the outer group
        // named by makeDefName.
        String chGroupName = treeGroup.makeGroupDef(startContext);

        chGroupElem.setAttribute("DEF", chGroupName);
        elemByName.put(chGroupName, chGroupElem);
        rhslChoice.appendChild(chGroupElem);

        Node chChildren = doc.createElement("children");
        chGroupElem.appendChild(chChildren);
        // appendGroupChildren receives the inner OrderedGroup for this context. It runs after the
        // group's children element exists and before the Layer2D is appended to that element.
        treeGroup.appendGroupChildren(chGroupElem, startContext);

        Element layerElem = doc.createElement("Layer2D");
        String layerName = treeGroup.makeLayerDef(startContext);
        layerElem.setAttribute("DEF", layerName);
        elemByName.put(layerName, layerElem);

        String size = treeGroup.size;
        // size is copied to the Layer2D only when it is non-empty.
        if (size != null && !size.equals("")) {
            layerElem.setAttribute("size", size);
        }
        chChildren.appendChild(layerElem);
        Node layerChildren = layerElem.appendChild(doc.createElement("children"));

        // The innermost OrderedGroup is left with an empty children element and is registered
        // under the makeOrderedDef name, so it can be found later by that DEF.
        Element pgGroupElem = doc.createElement("OrderedGroup");
        String pgGroupName = treeGroup.makeOrderedDef(startContext);
        pgGroupElem.setAttribute("DEF", pgGroupName);
        elemByName.put(pgGroupName, pgGroupElem);
        layerChildren.appendChild(pgGroupElem);
        pgGroupElem.appendChild(doc.createElement("children"));

        // The TouchSensor sits beside the outer Switch in the outer group's children and starts
        // disabled. It is registered by name like the other nodes.
        Element tSensor = doc.createElement("TouchSensor");
        String tSensorName = treeGroup.makeSensorDef(startContext);
        tSensor.setAttribute("DEF", tSensorName);
        tSensor.setAttribute("enabled", "false");
        elemByName.put(tSensorName, tSensor);
        children.appendChild(tSensor);

        // An ordered insert node also gets the group's order value inserted at END in the same
        // par. An empty or missing end order becomes "-1".
        if (insNode.isOrdered()) {
            Element setOrder = doc.createElement("Insert");
            setOrder.setAttribute("atNode", insRef);
            setOrder.setAttribute("atField", "order");
            setOrder.setAttribute("position", "END");
            String endOrderValue = treeGroup.getEndOrder();
            if (endOrderValue == null || endOrderValue.equals("")) endOrderValue = "-1";
            setOrder.setAttribute("value", endOrderValue);
            par.appendChild(setOrder);
        }
        // Transition nodes go into the same par, after the Insert nodes, and are timed against
        // endValue, counted from the par's begin.
        appendExtraNodes(startContext, endValue.subtract(startValue), par);
        return true;
    }

    /**
     * Main conversion entry point.
     */
    public void applyMapping() {

        // Logging happens only when the static logEnabled flag is set. The success flag from
        // doTimingMapping is only logged and is not returned to the caller.
        if (logEnabled) {
            log(
                1,
                0,
                "GrpGroup.doMapping() - entered convertElement=" + element);
        }
        boolean success = doTimingMapping();
        if (logEnabled) {
            log(1, 0, "GrpGroup.doMapping() - exiting success=" + success);
        }

    }

    /**
     * Apply insert/delete mapping based on timing.
     *<p>
     *Calls generic methods in this class to apply transforms as a part of
     * the conversion process.
     * @return  true if successful, false otherwise.
     */
    private boolean doTimingMapping() {
        if (logEnabled) {
            log(1, 0, "GrpGroup.doTimingMapping() - entered");
        }
        // Life cycles are handled in Vector order, and each one takes either the interval path or
        // the sample-timing path.
        TimingTable timeScheduler = element.context.timeScheduler;
        Vector lifeCycles = timeScheduler.getLifeCycles(element.key);
        if (logEnabled) MediaElementMapping.logLifeCycles(element, "GrpGroup.doTimingMapping()",logEnabled);
        Enumeration lcEnum = lifeCycles.elements();
        while (lcEnum.hasMoreElements() == true) {
            LifeCycle lc = (LifeCycle) lcEnum.nextElement();
            boolean invalidTime = false;
            TimeValue startValue = null;
            TimeValue endValue = null;
            SampleTiming st = null;
            if (lc.intervals.size() > 0)
            {
                Enumeration ivlEnum = lc.intervals.elements();
                while (ivlEnum.hasMoreElements() == true) {
                    ActiveInterval ai = (ActiveInterval) ivlEnum.nextElement();
                    // A null computedBegin, observedBegin or fillEndTime marks the time invalid.
                    // The type switches below accept only type 1, except that fillEndTime may also
                    // be 9, which mapDelete treats as no delete. invalidTime is reset only once
                    // per life cycle, but any true value returns before the next interval is read.
                    if (ai.computedBegin == null || ai.observedBegin == null || ai.fillEndTime == null) {
                        invalidTime = true;
                    }
                    if (!invalidTime) {
                        switch (ai.computedBegin.type) {
                            case 1 : {
                                // is valid, do nothing
                                break; // switch
                            }
                            default :
                                {
                                invalidTime = true;
                                break;
                            }
                        };
                    }

                    if (!invalidTime) {
                        switch (ai.observedBegin.type) {
                            case 1 : {
                                // is valid, do nothing
                                break; // switch
                            }
                            default :
                                {
                                invalidTime = true;
                                break;
                            }
                        };
                    }

                    if (!invalidTime) {
                        switch (ai.fillEndTime.type) {
                            case 1 :
                            case 9 : {
                                // is valid, do nothing
                                break; // switch
                            }

                            default :
                                {
                                invalidTime = true;
                                break;
                            }
                        };
                    }
                    if (!invalidTime) {
                        // Every repeat time must have type 1, because mapInsert and mapDelete use
                        // them directly as begin and end times.
                        Enumeration choiceEnum = ai.repeatTimes.elements();
                        while (choiceEnum.hasMoreElements()) {

                            TimeValue choiceValue = (TimeValue) choiceEnum.nextElement();
                            switch (choiceValue.type) {
                                case 1 : {
                                    // is valid, do nothing
                                    break; // switch
                                }
                                default :
                                    {
                                    invalidTime = true;
                                    break;
                                }
                            };
                        }
                    }
                    // Message "h" is logged with the node name and id, the element is disposed,
                    // and false is returned. The remaining life cycles are abandoned, and any par
                    // nodes already added for earlier contexts stay in place.
                    if (invalidTime) {
                        MessageFormat formatter = new MessageFormat(messages.getString("h"));
                        StringBuffer arg = new StringBuffer();
                        arg.append(element.element.getNodeName());
                        if (element.elementId != null && !element.elementId.equals(""))
                        {
                            arg.append(" ").append("id").append("=\"").append(
                                element.elementId).append(
                                "\"");
                        }
                        log(
                            3,
                            0,
                            formatter.format(new Object[] { arg }),
                            element.element);

                        element.dispose();
                        if (logEnabled) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=false");
                        return false;
                    }
                    else // time is valid
                    {

                        // handle insert in each context
                        Enumeration contextEnum = ai.elasIds.elements();
                        while (contextEnum.hasMoreElements()) {
                            ConvertContext currContext = (ConvertContext) contextEnum.nextElement();
                            boolean isGood = mapInsert(currContext);
                            if (!isGood) {
                                if (logEnabled) {
                                    log(
                                        1,
                                        0,
                                        "GrpGroup.doTimingMapping() - exiting success=" + isGood);
                                }

                                return isGood;
                            }
                            // handle delete in each context
                            isGood = mapDelete(currContext);
                            if (!isGood) {
                                if (logEnabled) {
                                    log(
                                        1,
                                        0,
                                        "GrpGroup.doTimingMapping() - exiting success=" + isGood);
                                }
                                return isGood;
                            }
                        }
                    }
                }
            }

            // No intervals: use the sample timing
            else {
                invalidTime = false;
                // The sample path is taken once per life cycle that has no intervals, using the
                // element's sample timing.
                st = timeScheduler.getSampleTiming(element.key);
                if (st == null) {
                    invalidTime = true;
                }

                startValue = null;
                endValue = null;
                TimeValue prevValue = null;
                if (!invalidTime) {
                    prevValue = st.getPrevSample();
                    endValue = st.getEndSample();
                    startValue = st.getStartSample();
                }
                // prevValue must have type 1 because mapInsert uses it as the par begin. The end
                // and start values may also be type 9, and a type 9 end makes mapDelete skip the
                // delete.
                if (endValue == null
                    || startValue == null
                    || prevValue == null
                    || prevValue.type != 1) {
                    invalidTime = true;
                }
                if (!invalidTime) {
                    switch (endValue.type) {
                        case 1 :
                        case 9 : {
                            // is valid, do nothing
                            break; // switch
                        }
                        default : {
                            invalidTime = true;
                            break;
                        }
                    };
                }

                if (!invalidTime) {
                    switch (startValue.type) {
                        case 1 :
                        case 9 : {
                            // is valid, do nothing
                            break; // switch
                        }
                        default :
                            {
                            invalidTime = true;
                            break;
                        }
                    };
                }

                if (invalidTime) {
                    MessageFormat formatter = new MessageFormat(messages.getString("h"));
                    StringBuffer arg = new StringBuffer();
                    arg.append(element.element.getNodeName());
                    if (element.elementId != null && !element.elementId.equals("")) {
                        arg.append(" ").append("id").append("=\"").append(element.elementId).append(
                            "\"");
                    }
                    log(
                        3,
                        0,
                        formatter.format(new Object[] { arg }),
                        element.element);

                    element.dispose();
                    if (logEnabled) {
                        log(1, 0, "GrpGroup.doTimingMapping() - exiting success=false");
                    }
                    return false;
                }
                // handle insert
                ConvertContext currContext = st.startMarker;
                boolean isGood = mapInsert(currContext);
                if (!isGood) {
                    if (logEnabled) {
                        log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + isGood);
                    }
                    return isGood;
                }
                // handle delete
                isGood = mapDelete(currContext);
                if (!isGood) {
                    if (logEnabled) {
                        log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + isGood);
                    }
                    return isGood;
                }
            }
        }
        if (logEnabled) {
            log(1, 0, "GrpGroup.doTimingMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Initialize member variables of class.
     *<p>
     * @param converter    a reference to an Xmto2XmtaConverter object.
     * @param xmtoElement the tree element to be mapped.
     * @exception Exception if xmtoElement is not a group, or propagated from the parent's init method.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement xmtoElement) throws Exception {
        // The parent is initialised first. A non-group element then causes an Exception with an
        // empty message, and treeGroup is left null.
        super.init(converter, xmtoElement);
        if ((xmtoElement instanceof GroupElement) == false) {
            if (logEnabled) {
                log(
                    1,
                    0,
                    "GrpGroup.init() - element=" + xmtoElement + " is not an instance of group");
            }
            throw new Exception("");
        }
        this.treeGroup = (GroupElement) xmtoElement;
        if (logEnabled) {
            log(1, 0, "GrpGroup.init() - treeGroup_=" + treeGroup);
        }
    }

    /**
     * Appends the nodes produced by the transition mapper, if any, to the target node.
     */
    private void appendExtraNodes(
        ConvertContext context,
        TimeValue endTime,
        Node targetNode) {
        // Nothing is added when the context has no transition mapper or the mapper returns null.
        // Otherwise the nodes are appended to the target in array order.
        TransitionMapper tm = ((XmtElement) treeGroup).context.transitionMapper;
        if (tm == null) return;
        Node[] extraNodes = tm.mapTransitions(treeGroup, context, endTime);
        if (extraNodes != null) {
            for (int i = 0; i < extraNodes.length; i++) {
                targetNode.appendChild(extraNodes[i]);
            }
        }
    }

    /**
     * To String method.
     *@return the mapper wrapped in group tags.
     */
    public String toString()
        {
        // The base class's string is wrapped in group tags, so log output can tell this mapper
        // apart from others.
        StringBuffer output = new StringBuffer("<group>").append(super.toString()).append("</group>");

        return output.toString();
    }
}
