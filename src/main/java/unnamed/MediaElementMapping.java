/*
 * Converts one media element's timing into scene-update markup, inserting the media into the scene
 * at its begin time and deleting it at its end, for every life cycle the timing table holds for
 * the element. applyMapping runs doTimingMapping, which checks each life cycle's timing values and
 * then calls createInsertMapping followed by createDeleteMapping for each instance context
 * (ConvertContext). Cycles with active intervals produce timed par elements. Cycles without
 * intervals use sample timing, and createEventDeleteMapping, createEndEventDeleteMapping and
 * createSensorEventMapping wire sensor events through Valuator nodes and Conditionals. Most
 * generated DEF names are recorded in the element's elementsByName table. init must succeed first,
 * because it sets treeElement_, which every mapping method reads; subclasses supply the media
 * nodes through appendMapping.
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
 * Implements the mapping operations for all MediaElement objects.
 */
public abstract class MediaElementMapping extends MediaConverterBase {
    /** Output debug message.  */
    private static boolean debugEnabled = false;

    /** The tree MediaElement being mapped.  */
    private MediaElement treeElement_ = null;

    /** Whether class lists have been initialized.  */
    private static boolean classesInitialized_ = false;

    /** The transformation class.  */
    private static Class transformationClass_ = null;

    /** The hotspot class.  */
    private static Class hotspotClass_ = null;

    /** The resources for messages. */
    private ResourceBundle resources_ = 
            ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",
                                     Locale.getDefault());

    /**
     * Creates mappings to delete the media.
     *
     * @param convertContext  The identifier of the instance being processed.
     *
     * @return  The status of the conversion.
     */
    public boolean createDeleteMapping(ConvertContext convertContext) {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createDeleteMapping() - entered");
        }
        // The life cycle comes from the element's timing table, looked up by
        // convertContext.elementKey and lifeCycleIndex; elementAt throws if the index is out of
        // range. Its intervals vector decides the mode: non-empty means interval timing and empty
        // means sample (event) timing, the same split that createInsertMapping and
        // createInsertMediaMapping use.
        XmtElement me = element;
        TimingTable table = me.context.timeScheduler;
        Vector lifeCycles = table.getLifeCycles(convertContext.elementKey);
        LifeCycle cycle = (LifeCycle)lifeCycles.elementAt(convertContext.lifeCycleIndex);
        Vector intervals = cycle.intervals;

        // Get the time to delete the media.
        TimeValue endTime = null;
        if (intervals.size() > 0) {
            // A deterministic table needs no Delete for interval timing, so the method returns
            // true at once without writing any markup.
            if (table.isDeterministic()) {
                // Nothing to delete for deterministic timing.
                return true;
            } else {
                int index = convertContext.intervalIndex;
                ActiveInterval interval = (ActiveInterval)intervals.elementAt(index);
                int repeat = convertContext.repeatIndex;
                // The end of this instance depends on its repeat. The last repeat (index
                // elasIds.size()-1) ends at fillEndTime, and any earlier repeat ends where the
                // next one starts, repeatTimes[repeat]. Example: three elasIds with repeatTimes
                // [r1, r2] give repeat 0 ending at r1, repeat 1 at r2 and repeat 2 at fillEndTime.
                // This mirrors the starts chosen in createInsertMapping, where repeat k begins at
                // repeatTimes[k-1].
                if (interval.elasIds.size()-1 == repeat) {
                    endTime = interval.fillEndTime;
                } else {
                    endTime = (TimeValue)interval.repeatTimes.elementAt(repeat);
                }
            }
        } else {
            // Sample timing deletes at the end sample, but createEventDeleteMapping first emits
            // the event-driven deletion routes. If that fails, the method returns false before any
            // timed Delete is written.
            endTime = table.getSampleTiming(me.key).getEndSample();
            if (createEventDeleteMapping(convertContext) == false) {
                return false;
            }
        }

        // Check for never removing it.
        if (endTime.type == 9) {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createDeleteMapping() - exiting Media never deleted from scene success=true");
            }
            return true;
        }

        Document document = me.document;
        InsertNode insertNode = null;

        // Get the insert node for the media node.
        String target = treeElement_.targetName();
        if ((target == null) || (target.equals(""))) {
            // Walk up the tree to find the parent insert node.
            TreeNode2 parent = ((TreeNode2)me).parent;
            while (parent != null) {
                if (parent instanceof InsertNode) {
                    insertNode = (InsertNode)parent;
                    break;
                }
                parent = parent.parent;
            }
        } else {
            // Get the insert node from the idMap table.
            Object temp = me.idMap.get(target);
            if (temp instanceof InsertNode) {
                insertNode = (InsertNode)temp;
            }
        }
        // Without an insert node, the resource message keyed c is logged at level 3 with the tag
        // name and, when present, an id attribute; for a video element with id clip1 the argument
        // text is video id="clip1". The element is then disposed and false is returned, which
        // doTimingMapping passes up.
        if (insertNode == null) {
            // Log error message.  Format: c=
            MessageFormat form = new MessageFormat(resources_.getString("c"));
            StringBuffer buffer = new StringBuffer();
            buffer.append(me.element.getNodeName());
            String name = me.elementId;
            if ((name != null) && (name.equals("") == false)) {
                buffer.append(" ").append("id").append("=\"").append(name).
                        append("\"");
            }
            log(3, 0, form.format(new Object[] { buffer }), me.element);
            me.dispose();
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createDeleteMapping() - exiting success=false");
            }
            return false;
        }

        // Get the references to be deleted.
        String orderedRef = insertNode.nodeRef(cycle.parentId);
        String scriptRef = treeElement_.keyFor(convertContext);

        // Delete the media node.
        Element parElement = document.createElement("par");
        parElement.setAttribute("begin", TimeFormatter.formatTime(endTime.value));
        treeElement_.addElement(parElement);
        Element delElement = document.createElement("Delete");
        delElement.setAttribute("atNode", scriptRef);
        parElement.appendChild(delElement);

        // Delete the media from the OrderedGroup node.
        if (insertNode.isOrdered() == true) {
            delElement = document.createElement("Delete");
            delElement.setAttribute("atNode", orderedRef);
            delElement.setAttribute("atField", "order");
            parElement.appendChild(delElement);
            // The position attribute is set after the Delete has joined the par; only
            // orderPosition decides its index.
            delElement.setAttribute("position", String.valueOf(insertNode.orderPosition(convertContext)));
        }

        // Print debugging information.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createDeleteMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Creates mappings to delete the media event.
     *
     * @param element  The original element.
     * @param insertRef  The insert node reference.
     * @param insertTime  The time to insert the media.
     * @param deleteTime  The time to remove the media.
     * @param parent  The parent node.
     * @param parentRef  The parent conditional reference.
     * @param eventTime  The media event time.
     *
     * @return  The success value.
     */
    public static boolean createEndEventDeleteMapping(XmtElement element,
                                                      String insertRef,
                                                      TimeValue insertTime,
                                                      TimeValue deleteTime,
                                                      Element parent,
                                                      String parentRef,
                                                      TimeValue eventTime) {
        if (debugEnabled == true) {
            element.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - entered");
        }
        Document document = element.document;
        Hashtable idMap = element.elementsByName;

        // Check if the node has a duration.
        long duration = eventTime.value;

        // A positive event value adds a delay. It is a Conditional named tempRef, appended to
        // parent, whose buffer inserts at insertRef a TimeSensor with cycleInterval equal to that
        // value. The buffer also routes the sensor's isActive to reverseActivate on parentRef and
        // then deletes the Conditional itself. The name is generated even when the value is zero
        // or negative; in that case the Valuator route activates parentRef directly.
        String tempRef = IdGenerator.nextId(12);
        if (duration > 0) {
            Element condElement = document.createElement("Conditional");
            condElement.setAttribute("DEF", tempRef);
            idMap.put(tempRef, condElement);  // save reference in symbol table.
            parent.appendChild(condElement);
            Node bufferElement = condElement.appendChild(document.createElement("buffer"));

            // Insert the TimeSensor node.
            Element insertElement = document.createElement("Insert");
            insertElement.setAttribute("atNode", insertRef);
            bufferElement.appendChild(insertElement);
            Element sensorElement = document.createElement("TimeSensor");
            String tempRef2 = IdGenerator.nextId(10);
            sensorElement.setAttribute("DEF", tempRef2);
            sensorElement.setAttribute("cycleInterval", TimeFormatter.formatTime(duration));
            idMap.put(tempRef2, sensorElement);  // save reference in symbol table.
            insertElement.appendChild(sensorElement);

            // Create routes to delete node.
            Element routeElement = document.createElement("ROUTE");
            routeElement.setAttribute("fromField", "isActive");
            routeElement.setAttribute("fromNode", tempRef2);
            routeElement.setAttribute("toField", "reverseActivate");
            routeElement.setAttribute("toNode", parentRef);
            insertElement.appendChild(routeElement);

            // Create delete node.
            Element delElement = document.createElement("Delete");
            delElement.setAttribute("atNode", tempRef);
            bufferElement.appendChild(delElement);
        }

        // Add the Valuator node.
        Element valuatorElement = document.createElement("Valuator");
        // The Valuator, with Factor1 0 and Offset1 1, is the trigger both cases share.
        // createSensorEventMapping routes sensor events into it, and its outSFBool activates
        // either parentRef or the delay Conditional.
        String valuatorRef = IdGenerator.nextId(13);
        valuatorElement.setAttribute("DEF", valuatorRef);
        idMap.put(valuatorRef, valuatorElement);  // save reference in symbol table.
        valuatorElement.setAttribute("Factor1", "0");
        valuatorElement.setAttribute("Offset1", "1");
        parent.appendChild(valuatorElement);

        // Create a par element for the scene.
        Element parElement = document.createElement("par");
        // The route out of the Valuator sits in a par at insertTime, placed through addHeadChild
        // instead of being appended to parent.
        parElement.setAttribute("begin", TimeFormatter.formatTime(insertTime.value));
        element.addHeadChild(parElement);
        Node insertElement = document.createElement("Insert");
        parElement.appendChild(insertElement);
        Element routeElement = document.createElement("ROUTE");
        routeElement.setAttribute("fromField", "outSFBool");
        routeElement.setAttribute("fromNode", valuatorRef);
        routeElement.setAttribute("toField", "activate");
        // toNode uses the same duration test as the delay block above: a zero or negative value
        // activates parentRef directly, and a positive one goes through the tempRef Conditional.
        if (duration <= 0) {
            routeElement.setAttribute("toNode", parentRef);
        } else {
            routeElement.setAttribute("toNode", tempRef);
        }
        insertElement.appendChild(routeElement);

        // Create the sensor event element.
        String idName = eventTime.refId;
        ComposableElement sensorElement;
        // The event's source is the element itself when refId is null, otherwise the idMap entry
        // for refId. The cast throws ClassCastException for a non-ComposableElement. A missing
        // entry stays null and makes createSensorEventMapping return false, since null is not a
        // TimingElement.
        if (idName == null) {
            sensorElement = (ComposableElement)element;
        } else {
            sensorElement = (ComposableElement)element.idMap.get(idName);
        }
        // isBeginEvent is passed as true, so every enabling par lands at the head of the output.
        // insertTime and deleteTime bound which sensor instances receive mappings.
        boolean success = createSensorEventMapping(element, true, valuatorRef,
                                                   insertTime, deleteTime,
                                                   sensorElement, eventTime,
                                                   insertRef);

        if (success == false) {
            if (debugEnabled == true) {
                element.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - exiting success=" + success);
            }
            return success;
        }

        // Print debugging information.
        if (debugEnabled == true) {
            element.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Creates mappings to delete the media event.
     *
     * @param convertContext  The identifier of the instance being processed.
     * @return  The status of the conversion.
     */
    public boolean createEventDeleteMapping(ConvertContext convertContext) {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createEventDeleteMapping() - entered");
        }

        Document document = element.document;
        Hashtable idMap = element.elementsByName;

        // Get the timing of the media.
        Integer key = element.key;
        // Sample timing gives the instance window: beginTime is the previous sample and endTime
        // the end sample. sibling is the simple duration, which also shifts the begin event
        // further down.
        SampleTiming timing =
            element.context.timeScheduler.getSampleTiming(key);
        TimeValue siblingDuration = timing.sibling;
        TimeValue beginTime = timing.getPrevSample();
        TimeValue endTime = timing.getEndSample();
        // Nothing is emitted when the end is resolved (isLast) and there is no begin event to map,
        // that is, when the begin is resolved or the simple duration isn't type 1. Example: isLast
        // false always continues. isLast true with isFirst false and a sibling of type 1 continues
        // and maps only the begin event.
        if ((timing.isLast() == true) &&
                ((timing.isFirst() == true) ||
                (siblingDuration.type != 1))) {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting no end events  success=true");
            }
            return true;
        }

        // Create a par element for the scene.
        Element mainElement = document.createElement("par");
        // All event deletion markup lives in one par at the begin sample, added with
        // element.addChild. Its Insert targets insertRef, the same call createInsertMapping uses
        // to name its innermost OrderedGroup.
        mainElement.setAttribute("begin", TimeFormatter.formatTime(beginTime.value));
        element.addChild(mainElement);

        // Create an insert node to hold all the mappings.
        Element insertElement = document.createElement("Insert");
        String insertRef = treeElement_.insertRef(convertContext);
        insertElement.setAttribute("atNode", insertRef);
        idMap.put(insertRef, insertElement);  // save reference in symbol table.
        mainElement.appendChild(insertElement);

        // Create the single conditional for all deletion events.
        Element conditionalElement = document.createElement("Conditional");
        // One Conditional serves both events: its buffer deletes the node named keyRef, the name
        // createInsertMapping gives the outer Switch. The begin and end mappings both route their
        // Valuator, or their delay, into this conditionalRef.
        String conditionalRef = treeElement_.conditionalRef(convertContext);
        conditionalElement.setAttribute("DEF", conditionalRef);
        idMap.put(conditionalRef, conditionalElement);  // save reference in symbol table.
        insertElement.appendChild(conditionalElement);
        // The Conditional sits inside the Insert, not directly in the par, and its buffer holds
        // only the Delete added next.
        Node bufferElement = conditionalElement.appendChild(document.createElement("buffer"));

        // Create the delete node inside the conditional.
        Element delElement = document.createElement("Delete");
        delElement.setAttribute("atNode", treeElement_.keyRef(convertContext));
        bufferElement.appendChild(delElement);

        // Add the begin/end event elements.
        boolean success = true;

        // Create mappings for the beginEvent.
        if ((timing.isFirst() == false) &&
                (siblingDuration.type == 1)) {
            // Get the begin time event.
            TimeValue beginEvent = ((TimeValue)timing.prev.children().get(2)).relativeTo(siblingDuration);
            // The begin event is the third child of timing.prev, made relative to the simple
            // duration. doTimingMapping has already checked that prev has exactly three children
            // and a type 4 third child. A failure here returns before the end event is mapped.
            success = createEndEventDeleteMapping(element, insertRef,
                                                  beginTime, endTime,
                                                  insertElement, conditionalRef,
                                                  beginEvent);
            if (success == false) {
                if (debugEnabled == true) {
                    log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=" + success);
                }
                return success;
            }
        }

        // Create mappings for the endEvent.
        if (timing.isLast() == false) {
            // Get the end time event.
            TimeValue endEvent = (TimeValue)(timing.next.children().get(2));
            // The end event is the third child of timing.next, used without the shift applied to
            // the begin event. Both calls pass insertElement as parent, so each adds its own
            // optional delay Conditional and its own Valuator there.
            success = createEndEventDeleteMapping(element, insertRef,
                                                  beginTime, endTime,
                                                  insertElement, conditionalRef,
                                                  endEvent);
            if (success == false) {
                if (debugEnabled == true) {
                    log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=" + success);
                }
                return success;
            }
        }

        // Print debugging information.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Creates the mappings to insert the media.
     *
     * @param convertContext  The identifier of the instance being processed.
     * @return  The status of the conversion.
     */
    public boolean createInsertMapping(ConvertContext convertContext) {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createInsertMapping() - entered");
        }
        Document document = element.document;
        Hashtable idMap = element.elementsByName;
        XmtElement me = element;
        TimingTable table = me.context.timeScheduler;
        Vector lifeCycles = table.getLifeCycles(convertContext.elementKey);
        LifeCycle cycle = (LifeCycle)lifeCycles.elementAt(convertContext.lifeCycleIndex);
        Vector intervals = cycle.intervals;

        // Only the deterministic branch sets the durations, the optimal duration and the scaling
        // flags. They stay null on the other paths and are read only inside the deterministic
        // block further down.
        TimeValue endTime = null;
        TimeValue startTime = null;
        TimeValue simpleDuration = null;
        TimeValue minimumDuration = null;
        TimeValue maximumDuration = null;
        ScalingFlags flags = null;
        TimeValue optDuration = null;
        // Interval timing takes endTime from the interval's endBound. A deterministic table starts
        // every instance at 0 and carries the interval's durations and scaling. Otherwise repeat 0
        // starts at observedBegin and repeat k at repeatTimes[k-1]; for example, repeat 2 starts
        // at repeatTimes[1], the time at which createDeleteMapping ends repeat 1.
        if (intervals.size() > 0) {
            int index = convertContext.intervalIndex;
            ActiveInterval interval = (ActiveInterval)intervals.elementAt(index);
            endTime = interval.endBound();
            if (table.isDeterministic()) {
                // Deterministic begin time is 0.
                startTime = new TimeValue(0);
                simpleDuration = interval.activeDuration;
                optDuration = interval.optimalDuration;
                minimumDuration = interval.minDuration();
                maximumDuration = interval.maxDuration();
                flags = interval.scaling;
            } else {
                int repeat = convertContext.repeatIndex;
                if (repeat == 0) {
                    startTime = interval.observedBegin;
                } else {
                    startTime = (TimeValue)interval.repeatTimes.elementAt(repeat-1);
                }
            }
        } else {
            // Sample timing starts at the previous sample. endTime is the end sample passed
            // through subtract with the previous sample, and it reaches only
            // createInsertMediaMapping and the transition mapper.
            TimingTable timing = me.context.timeScheduler;
            SampleTiming simpleTiming = timing.getSampleTiming(me.key);
            endTime = simpleTiming.getEndSample().subtract(simpleTiming.getPrevSample());
            startTime = simpleTiming.getPrevSample();
        }

        InsertNode insertNode = null;

        // Get the insert node for the media node.
        String target = treeElement_.targetName();
        // The insert-node search matches createDeleteMapping's, but it starts from treeElement_:
        // the walk begins at its TreeNode2 parent, and the target lookup uses its idMap.
        if ((target == null) || (target.equals(""))) {
            // Walk up the tree to find the parent insert node.
            TreeNode2 parent = ((TreeNode2)treeElement_).parent;
            while (parent != null) {
                if (parent instanceof InsertNode) {
                    insertNode = (InsertNode)parent;
                    break;
                }
                parent = parent.parent;
            }
        } else {
            // Get the insert node from the idMap table.
            Object temp = ((XmtElement)treeElement_).idMap.get(target);
            if (temp instanceof InsertNode) {
                insertNode = (InsertNode)temp;
            }
        }
        // A missing insert node logs message c with the element's tag and id, disposes the element
        // and returns false. doTimingMapping then stops before any delete mapping for this
        // instance.
        if (insertNode == null) {
            // Log error message.  Format: c=
            MessageFormat form = new MessageFormat(resources_.getString("c"));
            StringBuffer buffer = new StringBuffer();
            buffer.append(me.element.getNodeName());
            String name = me.elementId;
            if ((name != null) && (name.equals("") == false)) {
                buffer.append(" ").append("id").append("=\"").append(name).
                        append("\"");
            }
            log(3, 0, form.format(new Object[] { buffer }), me.element);
            me.dispose();
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMapping() - exiting success=false");
            }
            return false;
        }

        // Get the reference of the parent insert node.
        String orderedRef = insertNode.nodeRef(cycle.parentId);

        // Create a par element for the scene.
        Element parElement = document.createElement("par");
        // Everything for this instance hangs off one par at startTime, registered through
        // treeElement_.addElement, whose Insert targets the parent's orderedRef. parentElement is
        // where the media's OrderedGroup will go: the Insert itself, or the TemporalTransform's
        // children in the deterministic case.
        treeElement_.addElement(parElement);
        parElement.setAttribute("begin", TimeFormatter.formatTime(startTime.value));
        Element insertElement = document.createElement("Insert");
        insertElement.setAttribute("atNode", orderedRef);
        parElement.appendChild(insertElement);
        Node parentElement = insertElement;

        // Start the temporal transformation if this is a deterministic.
        if (table.isDeterministic() == true) {
            // Create the TemporalTransform node.
            Element tempElement = document.createElement("TemporalTransform");
            // Deterministic timing wraps the media in a TemporalTransform named timeRef, whose
            // optimalDuration and scalability come from the interval. createInsertMediaMapping
            // later routes this node's actualDuration by the same timeRef when the media is a link
            // destination.
            String tempRef = treeElement_.timeRef(convertContext);
            tempElement.setAttribute("DEF", tempRef);
            idMap.put(tempRef, tempElement);  // save reference in symbol table.

            // Add the active duration to the TemporalTransform node.
            long optDur = -1000;
            // Only a type 1 active duration gives an optimal duration. Any other type falls back
            // to -1000, which also sends the scalability below into the absolute-time branch.
            if (simpleDuration.type == 1) {
                optDur = simpleDuration.value;
            }
            tempElement.setAttribute("optimalDuration", 
                                     TimeFormatter.formatTime(optDur));

            // Add the scaling values to the node.
            if (optDur > 0.0) {
                // Scalability is written as ratios to the active duration, each pinned to 1.0 when
                // its no-stretch or no-shrink flag is set. Example: minimum 4000, active 5000 and
                // maximum 10000 with neither flag give 0.8 and 2.0, which are passed to
                // formatScalability.
                float scaleMin = 1.0f;
                if (flags.hasNoStretch() == false) {
                    scaleMin = ((float)minimumDuration.value)/((float)simpleDuration.value);
                }
                float scaleMax = 1.0f;
                if (flags.hasNoShrink() == false) {
                    scaleMax = ((float)maximumDuration.value)/((float)simpleDuration.value);
                }
                tempElement.setAttribute("scalability", 
                                         TimeFormatter.formatScalability(scaleMin, scaleMax));
            } else {
                // Without a positive optimal duration, the minimum and maximum durations are
                // written as formatted times separated by one space.
                String minDur = TimeFormatter.formatTime(minimumDuration.value);
                String maxDur = TimeFormatter.formatTime(maximumDuration.value);
                tempElement.setAttribute("scalability", minDur + " " + maxDur);
            }

            // Set the stretch and shrink mode.
            tempElement.setAttribute("stretchMode", flags.stretchMode());
            tempElement.setAttribute("shrinkMode", flags.shrinkMode());

            if (treeElement_ instanceof ExternalElementNode) {
                String odRef = 
                    ((ExternalElementNode)treeElement_).objectDescriptorId(convertContext);
                tempElement.setAttribute("url", "od://" + odRef);
            }

            // The TemporalTransform goes into the par's Insert, and its children element becomes
            // parentElement, so the OrderedGroup created further down is nested inside it.
            insertElement.appendChild(tempElement);
            Node childrenElement = document.createElement("children");
            tempElement.appendChild(childrenElement);
            parentElement = childrenElement;

            // Create the TemporalGroup node that is will only end when last temporal 
            // children node ends, otherwise, just create the TemporalTransform node.
            Element grpElement = tempElement;
            // A positive optimal duration adds a second Insert at the at-node value of the nearest
            // AtNodeElement ancestor, or null when there is none. That Insert holds a fixed
            // TemporalTransform with scalability 1.0 1.0 and the optimal duration. It also holds a
            // TemporalGroup (costart false, coend false, meet true) whose children USE that fixed
            // transform and then the media's timeRef transform. The group then replaces the media
            // transform as grpElement.
            if (optDuration.value > 0) {
                // Get the parent AtNodeElement value.
                AtNodeElement atNodeElement = null;
                TreeNode2 parent = ((TreeNode2)treeElement_).parent;
                while (parent != null) {
                    if (parent instanceof AtNodeElement) {
                        atNodeElement = (AtNodeElement)parent;
                        break;
                    }
                    parent = parent.parent;
                }
                String atNodeValue = null;
                if (atNodeElement != null) {
                    atNodeValue = atNodeElement.getAtNodeValue();
                }

                // Create the insert node at the node of the AtNodeElement.
                Element insertChildElement = document.createElement("Insert");
                insertChildElement.setAttribute("atNode", atNodeValue);
                parElement.appendChild(insertChildElement);

                // Create the a TemporalTransform node to setup a clean timing for the
                // TemporalGroup node below.
                Element temporalElement = document.createElement("TemporalTransform");
                String temporalRef = IdGenerator.nextId(55);
                temporalElement.setAttribute("DEF", temporalRef);
                idMap.put(temporalRef, temporalElement);  // save reference in symbol table.
                temporalElement.setAttribute("optimalDuration",
                                             TimeFormatter.formatTime(optDuration.value));
                temporalElement.setAttribute("scalability", "1.0 1.0");
                insertChildElement.appendChild(temporalElement);

                // Create the TemporalGroup node that is will only end when last temporal 
                // children node ends.
                Element groupElement = document.createElement("TemporalGroup");
                String nodeRef = IdGenerator.nextId(56);
                groupElement.setAttribute("DEF", nodeRef);
                groupElement.setAttribute("costart", "false");
                groupElement.setAttribute("coend", "false");
                groupElement.setAttribute("meet", "true");
                idMap.put(nodeRef, groupElement);  // save reference in symbol table.
                insertChildElement.appendChild(groupElement);

                // Add the TemporalTransform and temporal duration TemporalTransform nodes
                // to the group.
                childrenElement = document.createElement("children");
                groupElement.appendChild(childrenElement);
                tempElement = document.createElement("TemporalTransform");
                tempElement.setAttribute("USE", temporalRef);
                childrenElement.appendChild(tempElement);
                tempElement = document.createElement("TemporalTransform");
                tempElement.setAttribute("USE", tempRef);
                childrenElement.appendChild(tempElement);
                grpElement = groupElement;
            }

            // Append the temporal node(s) to the parent TimingElement node.
            TreeNode2 parent = ((TreeNode2)treeElement_).parent;
            TimingElement timingElement = null;
            while (parent != null) {
                if (parent instanceof TimingElement) {
                    timingElement = (TimingElement)parent;
                    break;
                }
                parent = parent.parent;
            }
            if (timingElement != null) {
                timingElement.attachTiming(grpElement);
            }
        }

        // Create the OrderedGroup node for containing the media event.
        Element orderedElement = document.createElement("OrderedGroup");
        // The rendering tree nests as OrderedGroup keyFor, then Switch keyRef at choice 0, then
        // Transform2D transformRef. The Transform2D's children hold a disabled TouchSensor, an
        // optional Anchor, and Switch choiceRef, which contains OrderedGroup orderedRef and,
        // inside it, OrderedGroup insertRef. createDeleteMapping deletes the keyFor name and the
        // event Conditional deletes keyRef, so those two names tie this method to the deletion
        // code.
        String groupRef = treeElement_.keyFor(convertContext);
        orderedElement.setAttribute("DEF", groupRef);
        idMap.put(groupRef, orderedElement);  // save reference in symbol table.
        parentElement.appendChild(orderedElement);
        Node orderedChildren = document.createElement("children");
        orderedElement.appendChild(orderedChildren);

        // Create the Switch element to hold all the rendering choices.
        Element switchElement = document.createElement("Switch");
        String keyRef = treeElement_.keyRef(convertContext);
        switchElement.setAttribute("DEF", keyRef);
        switchElement.setAttribute("whichChoice", "0");
        idMap.put(keyRef, switchElement);  // save reference in symbol table.
        orderedChildren.appendChild(switchElement);
        Node choiceElement = switchElement.appendChild(document.createElement("choice"));

        // Create the Transform2D node to hold the rendering information.
        Node transformElement = document.createElement("Transform2D");
        String transformRef = treeElement_.transformRef(convertContext);
        ((Element)transformElement).setAttribute("DEF", transformRef);
        idMap.put(transformRef, transformElement);  // save reference in symbol table.
        choiceElement.appendChild(transformElement);

        // Perform the class operation for creating a transformation.
        Enumeration children;
        XmtElement child;
        // When the transformation class loaded, a fresh instance made by newInstance (no-argument
        // constructor) writes the transform of the first TransformElement child into the Switch
        // and the Transform2D. Any exception is swallowed and logged only in debug mode. The loop
        // stops after the first match whether or not the writer succeeded.
        if (transformationClass_ != null) {
            children = element.getChildren().elements();
            while (children.hasMoreElements()) {
                child = (XmtElement)children.nextElement();
                if (child instanceof TransformElement == true) {
                    try {
                        ElementWriter writer =
                                (ElementWriter)transformationClass_.newInstance();
                        writer.writeTransform(child, switchElement,
                                              (Element)transformElement, null);
                    } catch (Exception e) {
                        if (debugEnabled == true) {
                            log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create object=MedTransformation exception=" + e);
                        }
                    }
                    // Only process first transformation element.
                    break;
                }
            }
        }

        // The Transform2D's children element receives the sensor, the optional Anchor and the
        // media Switch. childrenElement is reassigned to the Anchor's children when an Anchor is
        // added.
        Node childrenElement = document.createElement("children");
        ((Element)transformElement).appendChild(childrenElement);

        // Create the TouchSensor node for the media node.
        Element touchElement = document.createElement("TouchSensor");
        // The TouchSensor named touchRef starts with enabled set to false.
        String tempRef = treeElement_.touchRef(convertContext);
        touchElement.setAttribute("DEF", tempRef);
        touchElement.setAttribute("enabled", "false");
        idMap.put(tempRef, touchElement);  // save reference in symbol table.
        childrenElement.appendChild(touchElement);

        // If available, insert the Anchor node in the media node.
        TreeNode2 linkNode = ((TreeNode2)treeElement_).parent;
        // A LinkTarget parent with a non-empty href adds an Anchor named by its key label, with
        // the href as url. The following Switch is then nested in the Anchor's children instead of
        // the Transform2D's. A null or empty href adds nothing.
        if ((linkNode != null) && (linkNode instanceof LinkTarget)) {
            LinkTarget target2 = (LinkTarget)linkNode;
            String href = target2.getHref();
            if ((href != null) && (href.equals("") == false)) {
                Element anchorElement = document.createElement("Anchor");
                anchorElement.setAttribute("DEF", target2.getKeyLabel(convertContext));
                anchorElement.setAttribute("url", href);
                childrenElement.appendChild(anchorElement);
                childrenElement = document.createElement("children");
                anchorElement.appendChild(childrenElement);
            }
        }

        // Create the Switch element to hold the media node.
        Element nodeElement = document.createElement("Switch");
        // choiceRef names the inner Switch, also fixed at choice 0. Its OrderedGroup orderedRef
        // first receives treeElement_.addMappings output and only then the insertRef group.
        String nodeRef = treeElement_.choiceRef(convertContext);
        nodeElement.setAttribute("DEF", nodeRef);
        nodeElement.setAttribute("whichChoice", "0");
        idMap.put(nodeRef, nodeElement);  // save reference in symbol table.
        childrenElement.appendChild(nodeElement);
        Node nodeChoiceElement = nodeElement.appendChild(document.createElement("choice"));

        // Create the OrderedGroup node to hold the rendering select(s) and media nodes.
        Element nodeOrderedElement = document.createElement("OrderedGroup");
        String orderedNodeRef = treeElement_.orderedRef(convertContext);
        nodeOrderedElement.setAttribute("DEF", orderedNodeRef);
        idMap.put(orderedNodeRef, nodeOrderedElement);  // save reference in symbol table.
        nodeChoiceElement.appendChild(nodeOrderedElement);
        Element nodeChildElement = document.createElement("children");
        nodeOrderedElement.appendChild(nodeChildElement);

        // Add the rendering mappings of the media node.
        treeElement_.addMappings(nodeOrderedElement, convertContext);

        // Create the OrderedGroup node to support multiple media events.
        Element insertOrderedElement = document.createElement("OrderedGroup");
        // The innermost OrderedGroup, named insertRef, holds the media events.
        // createInsertMediaMapping appends directly into its children in time mode, while the
        // event branch and createEventDeleteMapping insert into it by this name.
        String insertRef = treeElement_.insertRef(convertContext);
        insertOrderedElement.setAttribute("DEF", insertRef);
        idMap.put(insertRef, insertOrderedElement);  // save reference in symbol table.
        nodeChildElement.appendChild(insertOrderedElement);
        Element mediaChildElement = document.createElement("children");
        insertOrderedElement.appendChild(mediaChildElement);

        // Add all the mapping for the media node.
        createInsertMediaMapping(mediaChildElement, insertRef,
                                 convertContext, parElement,
                                 endTime);

        // Create processes for the first hotspot node.
        if (hotspotClass_ != null) {
            // Perform the class operation to write the TouchSensor nodes.
            children = element.getChildren().elements();
            // The hotspot writer runs after the media mappings, for the first HotspotContainer
            // child only, and writes into nodeChildElement after the insertRef group. Its
            // exceptions are swallowed in the same way as the transformation writer's.
            while (children.hasMoreElements()) {
                child = (XmtElement)children.nextElement();
                if (child instanceof HotspotContainer == true) {
                    try {
                        ElementWriter writer =
                                (ElementWriter)hotspotClass_.newInstance();
                        writer.writeTexture(child, convertContext, nodeChildElement);
                    } catch (Exception e) {
                        if (debugEnabled == true) {
                            log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create class=transformation exception=" + e);
                        }
                    }
                    break;
                }
            }
        }

        // Create the order insert nodes for the media.
        if (insertNode.isOrdered() == true) {
            // Add the parent insert order position for the media.
            Element orderElement = document.createElement("Insert");
            // For an ordered parent, an extra Insert in the same par adds to the parent's order
            // field at position END with value -1. The transformation writer is then called again
            // with only this element. createDeleteMapping removes the entry with a matching Delete
            // on the order field.
            orderElement.setAttribute("atNode", orderedRef);
            orderElement.setAttribute("atField", "order");
            orderElement.setAttribute("position", "END");
            orderElement.setAttribute("value", "-1");
            parElement.appendChild(orderElement);

            // Create the transform for the media node.
            if (transformationClass_ != null) {
                children = element.getChildren().elements();
                while (children.hasMoreElements()) {
                    child = (XmtElement)children.nextElement();
                    if (child instanceof TransformElement == true) {
                        try {
                            ElementWriter writer =
                                    (ElementWriter)transformationClass_.newInstance();
                            writer.writeTransform(child, null, null,
                                                  orderElement);
                        } catch (Exception e) {
                            if (debugEnabled == true) {
                                log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create class=transformation exception=" + e);
                            }
                        }
                        // Only process first transformation element.
                        break;
                    }
                }
            }
        }

        // Print debugging information.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createInsertMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Creates the mappings to insert the media.
     *
     * @param parentElement  The element to add to.
     * @param insertRef  The identifier of the insert node.
     * @param convertContext  The current identifier of the instance being processed.
     * @param controlElement  The element to add the control nodes to.
     * @param endTime  The end time for this media.
     * @return  The status of the conversion.
     */
    private boolean createInsertMediaMapping(Element parentElement,
                                             String insertRef,
                                             ConvertContext convertContext,
                                             Element controlElement,
                                             TimeValue endTime) {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.createInsertMediaMapping() - entered");
        }
        Document document = element.document;
        Hashtable idMap = element.elementsByName;
        TimingTable timing = element.context.timeScheduler;
        // Any interval means resolved timing. Otherwise the begin counts as resolved only if the
        // sample timing isFirst, and an unresolved begin takes the event branch further down.
        Vector lifeCycles = timing.getLifeCycles(convertContext.elementKey);
        LifeCycle cycle = (LifeCycle)lifeCycles.elementAt(convertContext.lifeCycleIndex);
        Vector intervals = cycle.intervals;

        // Determine if this is time (intervals) or event (simple) timing.
        boolean isTimeEvent;
        if (intervals.size() > 0) {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMediaMapping() - deterministic resolved timing");
            }
            isTimeEvent = true;
        } else {
            SampleTiming timing2 = timing.getSampleTiming(element.key);
            isTimeEvent = timing2.isFirst();
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMediaMapping() - "+ 
                        ((isTimeEvent) ? "resolved begin for" : "") +
                        " event timing");
            }
        }

        // Determine if node is a hyperlink destination.
        TreeNode2 parent = ((TreeNode2)treeElement_).parent;
        // A parent LinkTarget makes this media a link destination only when its href is non-empty
        // and it isn't on request. linkRef then names the node to activate.
        String linkRef = null;
        if ((parent != null) && (parent instanceof LinkTarget)) {
            LinkTarget target = (LinkTarget)parent;
            String href = target.getHref();
            if ((href != null) && (href.equals("") == false) &&
                    (target.isOnRequest() == false)) {
                linkRef = target.getKeyLabel(convertContext);
            }
        }

        // In resolved timing with a link destination, a deterministic table gets a Valuator fed by
        // the TemporalTransform's actualDuration, whose outSFBool activates linkRef, inside an
        // Insert in controlElement. Other tables replace linkRef's activate field with true
        // directly in controlElement, which is the par at the start time.
        if (isTimeEvent == true) {
            // Setup to set activate attribute on the media node.
            if (linkRef != null) {
                if (timing.isDeterministic() == true) {
                    // Create a Valuator node to activate the hyperlink.
                    Element valuatorElement = document.createElement("Valuator");
                    String valuatorRef = IdGenerator.nextId(13);
                    valuatorElement.setAttribute("DEF", valuatorRef);
                    idMap.put(valuatorRef, valuatorElement);  // save reference in symbol table.
                    valuatorElement.setAttribute("Factor1", "0");
                    valuatorElement.setAttribute("Offset1", "1");
                    parentElement.appendChild(valuatorElement);

                    // Create an insert node.
                    Node insertElement = document.createElement("Insert");
                    controlElement.appendChild(insertElement);

                    // Create the ROUTE element from the TemporalTransform node.
                    String scriptRef = treeElement_.timeRef(convertContext);
                    Element routeElement = document.createElement("ROUTE");
                    routeElement.setAttribute("fromField", "actualDuration");
                    routeElement.setAttribute("fromNode", scriptRef);
                    routeElement.setAttribute("toField", "inSFTime");
                    routeElement.setAttribute("toNode", valuatorRef);
                    ((Element)insertElement).appendChild(routeElement);

                    // Create the ROUTE element from the Valuator node.
                    routeElement = document.createElement("ROUTE");
                    routeElement.setAttribute("fromField", "outSFBool");
                    routeElement.setAttribute("fromNode", valuatorRef);
                    routeElement.setAttribute("toField", "activate");
                    routeElement.setAttribute("toNode", linkRef);
                    ((Element)insertElement).appendChild(routeElement);
                } else {
                    // Create the replace element.
                    Element replaceElement = document.createElement("Replace");
                    replaceElement.setAttribute("atNode", linkRef);
                    replaceElement.setAttribute("atField", "activate");
                    replaceElement.setAttribute("value", "true");
                    controlElement.appendChild(replaceElement);
                }
            }

            // Create the insert mappings.
            boolean success = appendMapping(parentElement, convertContext);
            // The media nodes come from the subclass's appendMapping, added straight into the
            // insertRef children. Transitions up to endTime are appended to controlElement only
            // when that call succeeds, and the subclass result is returned as is.
            if (success == true) {
                appendRenderedNodes(convertContext, endTime, controlElement);
            }

            // Print debugging information.
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMediaMapping() - resolved timing exiting success=" + success);
            }
            return success;
        } else {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMediaMapping() - event timing");
            }

            // Get the begin/end events.
            SampleTiming simpleTiming = timing.getSampleTiming(element.key);
            // In the event branch, the begin event is the third child of the previous sample,
            // already checked by doTimingMapping. It both delays the insertion and selects the
            // sensor that triggers it.
            Vector children = simpleTiming.prev.children();
            TimeValue beginEvent = (TimeValue)children.elementAt(2);

            // Create a conditional element.
            Element conditionalElement = document.createElement("Conditional");
            // A Conditional named eventRef buffers the whole insertion. In order it holds the
            // optional link activation, an Insert at insertRef filled by appendMapping, the
            // transition nodes, and finally a Delete of eventRef itself.
            String eventRef = treeElement_.eventRef(convertContext);
            conditionalElement.setAttribute("DEF", eventRef);
            idMap.put(eventRef, conditionalElement);  // save reference in symbol table.
            parentElement.appendChild(conditionalElement);
            Node bufferElement = conditionalElement.appendChild(document.createElement("buffer"));

            if (linkRef != null) {
                // Create the replace element.
                Element replaceElement = document.createElement("Replace");
                replaceElement.setAttribute("atNode", linkRef);
                replaceElement.setAttribute("atField", "activate");
                replaceElement.setAttribute("value", "true");
                bufferElement.appendChild(replaceElement);
            }

            // Create the main element.
            Element insertElement = document.createElement("Insert");
            insertElement.setAttribute("atNode", insertRef);
            bufferElement.appendChild(insertElement);

            // Create the insert mappings.
            boolean success = appendMapping(insertElement, convertContext);
            if (success == false) {
                // Print debugging information.
                if (debugEnabled == true) {
                    log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=" + success);
                }
                return success;
            }
            appendRenderedNodes(convertContext, endTime, bufferElement);

            // Delete the conditional node.
            Element deleteElement = document.createElement("Delete");
            deleteElement.setAttribute("atNode", eventRef);
            bufferElement.appendChild(deleteElement);

            // Create the beginEvent element.
            long duration = beginEvent.value;
            // A positive begin event value adds a delay built as in createEndEventDeleteMapping,
            // but named by delayRef and sensorRef. A TimeSensor with cycleInterval equal to the
            // value reverse-activates eventRef through its isActive, inside a Conditional that
            // deletes itself.
            String delayRef = treeElement_.delayRef(convertContext);
            if (duration > 0) {
                Element condElement = document.createElement("Conditional");
                condElement.setAttribute("DEF", delayRef);
                idMap.put(delayRef, condElement);  // save reference in symbol table.
                parentElement.appendChild(condElement);
                Node buffElement = condElement.appendChild(document.createElement("buffer"));

                // Insert the TimeSensor node.
                Element insertElement2 = document.createElement("Insert");
                insertElement2.setAttribute("atNode", insertRef);
                buffElement.appendChild(insertElement2);
                Element sensorElement = document.createElement("TimeSensor");
                String tempRef2 = treeElement_.sensorRef(convertContext);
                sensorElement.setAttribute("DEF", tempRef2);
                sensorElement.setAttribute("cycleInterval", TimeFormatter.formatTime(duration));
                idMap.put(tempRef2, sensorElement);  // save reference in symbol table.
                insertElement2.appendChild(sensorElement);

                // Create routes to delete node.
                Element routeElement = document.createElement("ROUTE");
                routeElement.setAttribute("fromField", "isActive");
                routeElement.setAttribute("fromNode", tempRef2);
                routeElement.setAttribute("toField", "reverseActivate");
                routeElement.setAttribute("toNode", eventRef);
                insertElement2.appendChild(routeElement);

                // Create delete node.
                deleteElement = document.createElement("Delete");
                deleteElement.setAttribute("atNode", delayRef);
                buffElement.appendChild(deleteElement);
            }

            // Create the Valuator node.
            Element valuatorElement = document.createElement("Valuator");
            // The Valuator trigger is routed from a par at the previous sample time, placed with
            // addHeadChild. Its outSFBool activates eventRef directly, or the delayRef Conditional
            // when a delay exists.
            String valuatorRef = IdGenerator.nextId(13);
            valuatorElement.setAttribute("DEF", valuatorRef);
            idMap.put(valuatorRef, valuatorElement);  // save reference in symbol table.
            valuatorElement.setAttribute("Factor1", "0");
            valuatorElement.setAttribute("Offset1", "1");
            parentElement.appendChild(valuatorElement);

            // Create a par element for the valuator element.
            Element parElement = document.createElement("par");
            TimeValue prevSample = simpleTiming.getPrevSample();
            parElement.setAttribute("begin", TimeFormatter.formatTime(prevSample.value));
            element.addHeadChild(parElement);
            insertElement = document.createElement("Insert");
            parElement.appendChild(insertElement);
            Element routeElement = document.createElement("ROUTE");
            routeElement.setAttribute("fromField", "outSFBool");
            routeElement.setAttribute("fromNode", valuatorRef);
            routeElement.setAttribute("toField", "activate");
            if (duration <= 0) {
                routeElement.setAttribute("toNode", eventRef);
            } else {
                routeElement.setAttribute("toNode", delayRef);
            }
            insertElement.appendChild(routeElement);

            // Create the sensor event element.
            String idName = beginEvent.refId;
            // The sensor source is the element itself when refId is null, else the idMap entry.
            // The end sample serves as deleteTime, so only sensor instances overlapping the window
            // from the previous sample to the end sample receive enabling markup.
            ComposableElement sensorElement;
            if (idName == null) {
                sensorElement = (ComposableElement)element;
            } else {
                sensorElement = (ComposableElement)element.idMap.get(idName);
            }
            TimeValue deleteTime = simpleTiming.getEndSample();
            boolean success2 = createSensorEventMapping(element, true,
                                                        valuatorRef, prevSample,
                                                        deleteTime, sensorElement,
                                                        beginEvent, insertRef);
            if (success2 == false) {
                // Print debugging information.
                if (debugEnabled == true) {
                    log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=" + success2);
                }
                return success2;
            }

            // Print debugging information.
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=true");
            }
            return true;
        }
    }

    /**
     * Creates the mapped nodes to insert the event media.
     *
     * @param xmtElement  The element to add the mapping to.
     * @param isBeginEvent  Whether the begin event is being processed.
     * @param valuatorRef  The id of the valuator.
     * @param insertTime  The insert time for the event media.
     * @param deleteTime  The delete time for the event media.
     * @param sensorElement  The sensor element that holds the media.
     * @param sensorEvent  The sensor event that enables the event media.
     * @param insertRef  The identifier of the insert node.
     * @return  The success value.
     */
    public static boolean createSensorEventMapping(XmtElement xmtElement,
                                                   boolean isBeginEvent,
                                                   String valuatorRef,
                                                   TimeValue insertTime,
                                                   TimeValue deleteTime,
                                                   ComposableElement sensorElement,
                                                   TimeValue sensorEvent,
                                                   String insertRef) {
        if (debugEnabled) {
            xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - entered");
        }

        // A sensor element that isn't a TimingElement, including null, fails at once, before any
        // life cycle is looked up.
        if (sensorElement instanceof TimingElement == false) {
            if (debugEnabled) {
                xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting sensor not a TimingElement success=false");
            }
            return false;
        }

        // The sensor's own key, not the media element's, selects the life cycles scanned below.
        XmtElement timingElement = (TimingElement)sensorElement;
        TimingTable table = xmtElement.context.timeScheduler;
        // Each life cycle of the sensor is scanned. A cycle without intervals is one sample
        // instance. When that instance begins after deleteTime, or the media is inserted after it
        // ends, the method returns true at once and leaves later life cycles unvisited. Otherwise
        // one event mapping is made.
        Vector lifeCycles = table.getLifeCycles(timingElement.key);
        Enumeration enumeration = lifeCycles.elements();
        while (enumeration.hasMoreElements()) {
            LifeCycle cycle = (LifeCycle)enumeration.nextElement();
            Vector intervals = cycle.intervals;

            // Check if simple timing event.
            if (intervals.size() <= 0) {
                // Get the begin/end events.
                SampleTiming simpleTiming =
                    table.getSampleTiming(timingElement.key);
                TimeValue beginTime = simpleTiming.getPrevSample();
                TimeValue endTime = simpleTiming.getEndSample();
                // The sample instance's startMarker context is resolved by the sensor element into
                // the node name the routes read from.
                String sensorRef = sensorElement.resolveRef(simpleTiming.startMarker);

                // Check if sensor timeline is outside of the active media interval.
                if ((beginTime.isAfter(deleteTime) == true) ||
                        (insertTime.isAfter(endTime) == true)) {
                    // No instance within the active media interval.
                    if (debugEnabled) {
                        xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");
                    }
                    return true;
                }

                // Create the sensor mapping.
                boolean success = createSensorEventMappingEvent(xmtElement, isBeginEvent,
                                                                valuatorRef, insertTime,
                                                                beginTime, sensorRef,
                                                                sensorEvent, insertRef);
                if (success == false) {
                    if (debugEnabled) {
                        xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=false");
                    }
                    return false;
                }
                continue;
            }

            // Check each interval.
            Enumeration enumeration1 = intervals.elements();
            // In an interval cycle, an interval whose observedBegin is after deleteTime ends the
            // whole method with true. An interval is examined repeat by repeat only when its
            // fillEndTime is after insertTime.
            while (enumeration1.hasMoreElements()) {
                ActiveInterval interval = (ActiveInterval)enumeration1.nextElement();

                // Check if outside of the active media interval.
                if (interval.observedBegin.isAfter(deleteTime) == true) {
                    if (debugEnabled) {
                        xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");
                    }
                    return true;
                }
                if (interval.fillEndTime.isAfter(insertTime) == true) {
                    // Check each repeat.
                    Vector elasIds = interval.elasIds;
                    Enumeration enumeration2 = interval.elasIds.elements();
                    while (enumeration2.hasMoreElements()) {
                        // Each repeat's window follows the same rule as createInsertMapping and
                        // createDeleteMapping. Example: insertTime 5000, deleteTime 20000,
                        // observedBegin 0, repeatTimes [10000], fillEndTime 25000 and two elasIds.
                        // Repeat 0 spans 0 to 10000 and repeat 1 spans 10000 to 25000. Both end
                        // after 5000 and neither begins after 20000, so each is mapped with its
                        // own resolved sensorRef.
                        ConvertContext convertContext = (ConvertContext)enumeration2.nextElement();
                        int repeat = convertContext.repeatIndex;
                        TimeValue beginTime;
                        if (repeat == 0) {
                            beginTime = interval.observedBegin;
                        } else {
                            beginTime = (TimeValue)interval.repeatTimes.elementAt(repeat-1);
                        }
                        TimeValue endTime;
                        if (elasIds.size()-1 == repeat) {
                            endTime = interval.fillEndTime;
                        } else {
                            endTime = (TimeValue)interval.repeatTimes.elementAt(repeat);
                        }
                        // A repeat beginning after deleteTime also ends the whole method with
                        // true, so later repeats, intervals and life cycles are skipped.
                        if (beginTime.isAfter(deleteTime) == true) {
                            if (debugEnabled) {
                                xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");
                            }
                            return true;
                        }
                        // Repeats that don't end after insertTime are skipped, and the loop goes
                        // on to the next repeat.
                        if (endTime.isAfter(insertTime) == true) {
                            // Create the sensor mapping.
                            String sensorRef = sensorElement.resolveRef(convertContext);
                            boolean success = createSensorEventMappingEvent(xmtElement, isBeginEvent,
                                                                            valuatorRef, insertTime,
                                                                            beginTime, sensorRef,
                                                                            sensorEvent, insertRef);
                            if (success == false) {
                                if (debugEnabled) {
                                    xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=false");
                                }
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Print debugging information.
        if (debugEnabled) {
            xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Creates a mapped instance for the sensor event element.
     *
     * @param xmtElement  The XmtElement to add the mapping to
     * @param isBeginEvent  Whether the begin event is being processed.
     * @param valuatorRef  The id of the valuator.
     * @param insertTime  The insert time for the event media.
     * @param activeTime  The active time of this media instance.
     * @param sensorRef  The reference of the sensor node.
     * @param sensorEvent  The sensor event that enables the event media.
     * @param insertRef  The identifier of the insert node.
     * @return  The success value.
     */
    private static boolean createSensorEventMappingEvent(XmtElement xmtElement,
                                                         boolean isBeginEvent,
                                                         String valuatorRef,
                                                         TimeValue insertTime,
                                                         TimeValue activeTime,
                                                         String sensorRef,
                                                         TimeValue sensorEvent,
                                                         String insertRef) {
        if (debugEnabled == true) {
            xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - entered");
        }
        Document document = xmtElement.document;

        // Choose the time to add the event.
        TimeValue activateTime = insertTime;
        // The event is enabled at the later of the media's insert time and the sensor instance's
        // begin. Example: insert 5000 and sensor begin 8000 give 8000; sensor begin 2000 gives
        // 5000.
        if (activeTime.isAfter(insertTime) == true) {
            activateTime = activeTime;
        }

        // Create a par to enable the event.
        Element activeParElement = document.createElement("par");
        activeParElement.setAttribute("begin",
                                TimeFormatter.formatTime(activateTime.value));
        // Begin-event pars go to the head of the element's output and the others to the middle,
        // through addHeadChild or addMiddleChild.
        if (isBeginEvent == true) {
            xmtElement.addHeadChild(activeParElement);
        } else {
            xmtElement.addMiddleChild(activeParElement);
        }

        // Subtypes 0 and 11 route the sensor's touchTime into the Valuator's inSFTime. Subtypes 3,
        // 4, 15 and 16 insert at insertRef a Conditional whose buffer replaces the Valuator's
        // inSFInt32 with 1, driven by the sensor's isOver. For 4 and 15 that route goes to
        // activate, and for 3 and 16 to reverseActivate. These are the same six subtypes
        // doTimingMapping accepts; any other returns false after the par has been added.
        switch (sensorEvent.subtype) {
            case 0:
            case 11: {
                // Create the ROUTE element.
                Node insertElement = activeParElement.appendChild(document.createElement("Insert"));
                Element routeElement = document.createElement("ROUTE");
                routeElement.setAttribute("fromNode", sensorRef);
                routeElement.setAttribute("fromField", "touchTime");
                routeElement.setAttribute("toNode", valuatorRef);
                routeElement.setAttribute("toField", "inSFTime");
                ((Element)insertElement).appendChild(routeElement);
                break;
            }

            case 3:
            case 4:
            case 15:
            case 16: {
                // Create insert element for each event.
                Node insertElement = document.createElement("Insert");
                ((Element)insertElement).setAttribute("atNode", insertRef);
                activeParElement.appendChild(insertElement);

                // Create the conditional sensor event.
                Element conditionalElement = document.createElement("Conditional");
                // Each hover-style event gets its own generated Conditional name, recorded in
                // elementsByName.
                String conditionalRef = IdGenerator.nextId(12);
                conditionalElement.setAttribute("DEF", conditionalRef);
                xmtElement.elementsByName.put(conditionalRef, conditionalElement);
                insertElement.appendChild(conditionalElement);
                Element bufferElement = document.createElement("buffer");
                conditionalElement.appendChild(bufferElement);
                Element replaceElement = document.createElement("Replace");
                replaceElement.setAttribute("atField", "inSFInt32");
                replaceElement.setAttribute("atNode", valuatorRef);
                replaceElement.setAttribute("value", "1");
                bufferElement.appendChild(replaceElement);

                // Create the route to the conditional.
                Element routeElement = document.createElement("ROUTE");
                routeElement.setAttribute("fromNode", sensorRef);
                routeElement.setAttribute("fromField", "isOver");
                routeElement.setAttribute("toNode", conditionalRef);
                if ((sensorEvent.subtype == 4) ||
                        (sensorEvent.subtype == 15)) {
                    routeElement.setAttribute("toField", "activate");
                } else {
                    routeElement.setAttribute("toField", "reverseActivate");
                }
                insertElement.appendChild(routeElement);
                break;
            }

            default: {
                if (debugEnabled == true) {
                    xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - exiting invalid event=" +
                                sensorEvent.subtype + "success=false");
                }
                return false;
            }
        }

        // Create the replace element.
        Element replaceElement = document.createElement("Replace");
        // Both accepted subtype groups end with a Replace that sets the sensor's enabled field to
        // true in the same par, so the sensor is switched on at activateTime.
        replaceElement.setAttribute("atNode", sensorRef);
        replaceElement.setAttribute("atField", "enabled");
        replaceElement.setAttribute("value", "true");
        activeParElement.appendChild(replaceElement);

        // Print debugging information.
        if (debugEnabled == true) {
            xmtElement.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - exiting success=true");
        }
        return true;
    }

    /**
     * Create mappings by the derived processors.
     *
     * @param parentElement  The element to add to.
     * @param convertContext  The identifier of the instance being processed.
     * @return  The status of the conversion.
     */
    public abstract boolean appendMapping(Element parentElement,
                                          ConvertContext convertContext);

    /**
     * Performs the required mappings for this object.
     */
    public void applyMapping() {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.doMapping() - entered convertElement=" + element);
        }

        // success starts true, so doTimingMapping always runs. Its result is only written to the
        // debug log, because failures are already reported through log and dispose inside it.
        boolean success = true;

        if (success == true) {
            success = doTimingMapping();
        }

        // Print debugging information.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.doMapping() - exiting success=" +
                        success);
        }
    }

    /**
     * Initialize this instance.
     *
     * @param converter  The converter which owns this object.
     * @param elementValue  The element value which owns this object.
     *
     * @exception Exception  Thrown if the object cannot be initialized.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement elementValue) throws Exception {
        // super.init runs first, before the class lists are loaded and before the type check.
        super.init(converter, elementValue);

        // Create the class lists.
        if (classesInitialized_ == false) {
            // The class lists are static and shared by all instances; initializeClassLists checks
            // the same flag again.
            initializeClassLists();
        }

        // Check for the correct element type.
        if (elementValue instanceof MediaElement == false) {
            // This needs to be an instance of a MediaElement object.
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.init() - element=" + elementValue +
                        " is not an instance of xmto2xmta.tree.MediaElement");
            }
            // The element must be a MediaElement. On failure treeElement_ stays null, so the
            // mapping methods need a successful init.
            throw new Exception("");
        }
        treeElement_ = (MediaElement)elementValue;

        // Print the elements passed to the object.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.init() - treeMediaElement_=" + treeElement_);
        }
    }

    /**
     * Writes out the life cycles of an element for debugging purposes.
     *
     * @param xmtElement  The XmtElement whose life cycles are logged.
     * @param description  The description to prepend to every line.
     * @param isDebugEnabled  Whether to log the life cycles.
     */
    public static void logLifeCycles(XmtElement xmtElement, String description,
                                     boolean isDebugEnabled) {
        if (isDebugEnabled == false) {
            return;
        }

        TimingTable table = xmtElement.context.timeScheduler;
        Vector lifeCycles = table.getLifeCycles(xmtElement.key);
        // Interval cycles log one line per active interval, followed by one event line when sample
        // timing exists; cycles without intervals log only the event line. An element with no life
        // cycles logs a single has-no-LifeCycles line. Instances print as
        // (elementKey,lifeCycleIndex,intervalIndex,repeatIndex).
        if (lifeCycles.size() > 0) {
            // Process each lifecycle.
            int lifeIndex = 0;
            Enumeration enumeration = lifeCycles.elements();
            while (enumeration.hasMoreElements()) {
                LifeCycle cycle = (LifeCycle)enumeration.nextElement();
                Vector intervals = cycle.intervals;

                // Check if simple timing event.
                int intervalIndex = 0;
                // intervalIndex restarts at 0 for each life cycle, while lifeIndex counts across
                // cycles, so a line reads for example lifeCycle[1] activeInterval[0].
                if (intervals.size() > 0) {
                    // Process each active interval.
                    Enumeration enumeration2 = cycle.intervals.elements();
                    while (enumeration2.hasMoreElements()) {
                        ActiveInterval interval = (ActiveInterval)enumeration2.nextElement();
                        // With description D and a video element whose id is v1, each line starts:
                        // D - <video id=v1> lifeCycle[0] activeInterval[0], followed by the timing
                        // fields.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(description);
                        buffer.append(" -");
                        buffer.append(" <").append(xmtElement.element.getNodeName());
                        String name = xmtElement.elementId;
                        if ((name != null) && (name.equals("") != true)) {
                            buffer.append(" id=").append(name);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(lifeIndex).append("]");
                        buffer.append(" activeInterval[").append(intervalIndex).append("]");
                        buffer.append(" computedBeginTime=").append(interval.computedBegin);
                        buffer.append(" observedBeginTime=").append(interval.observedBegin);
                        buffer.append(" intrinsicDuration=").append(interval.intrinsic);
                        buffer.append(" activeDuration=").append(interval.activeDuration);
                        buffer.append(" fillEndTime=").append(interval.fillEndTime);
                        // A null parentId prints as parentElasId=(null); otherwise the four
                        // indexes of the parent instance are printed.
                        ConvertContext convertContext = cycle.parentId;
                        buffer.append(" parentElasId=(");
                        if (convertContext == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(convertContext.elementKey);
                            buffer.append(",").append(convertContext.lifeCycleIndex);
                            buffer.append(",").append(convertContext.intervalIndex);
                            buffer.append(",").append(convertContext.repeatIndex);
                        }
                        buffer.append(")");
                        // Process each repeat interval.
                        Enumeration enumeration3 = interval.repeatTimes.elements();
                        // Repeat times and then instance contexts are appended in vector order,
                        // one repeatTime= or elasId= entry each.
                        while (enumeration3.hasMoreElements()) {
                            TimeValue time = (TimeValue)enumeration3.nextElement();
                            buffer.append(" repeatTime=").append(time);
                        }
                        // Process each instance to the intervals.
                        enumeration3 = interval.elasIds.elements();
                        while (enumeration3.hasMoreElements()) {
                            convertContext = (ConvertContext)enumeration3.nextElement();
                            buffer.append(" elasId=(").append(convertContext.elementKey);
                            buffer.append(",").append(convertContext.lifeCycleIndex);
                            buffer.append(",").append(convertContext.intervalIndex);
                            buffer.append(",").append(convertContext.repeatIndex);
                            buffer.append(")");
                        }

                        // Log the message.
                        xmtElement.reportError(1, 0, buffer.toString(), xmtElement.element);
                        intervalIndex++;
                    }

                    // Write out event data.
                    SampleTiming eventTime =
                        table.getSampleTiming(xmtElement.key);
                    // The event line is written only when the table has sample timing for the
                    // element, and it uses the same fields as the sample-timing line further down.
                    if (eventTime != null) {
                        // Log the message.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(description);
                        buffer.append(" -");
                        buffer.append(" <").append(xmtElement.element.getNodeName());
                        String name = xmtElement.elementId;
                        if ((name != null) && (name.equals("") == false)) {
                            buffer.append(" id=").append(name);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(lifeIndex).append("]");
                        buffer.append(" eventActiveInterval");
                        buffer.append(" observedBeginTime=").append(eventTime.start);
                        buffer.append(" beginEvent=").append(eventTime.prev);
                        buffer.append(" isBeginResolved=").append(eventTime.isFirst());
                        buffer.append(" sceneInsertTime=").append(eventTime.getPrevSample());
                        buffer.append(" simpleDuration=").append(eventTime.sibling);
                        buffer.append(" fillEndTime=").append(eventTime.end);
                        buffer.append(" endEvent=").append(eventTime.next);
                        buffer.append(" isEndResolved=").append(eventTime.isLast());
                        buffer.append(" sceneDeleteTime=").append(eventTime.getEndSample());
                        ConvertContext convertContext = cycle.parentId;
                        buffer.append(" parentElasId=(");
                        if (convertContext == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(convertContext.elementKey);
                            buffer.append(",").append(convertContext.lifeCycleIndex);
                            buffer.append(",").append(convertContext.intervalIndex);
                            buffer.append(",").append(convertContext.repeatIndex);
                        }
                        buffer.append(")");
                        convertContext = eventTime.startMarker;
                        buffer.append(" elasId=(").append(convertContext.elementKey);
                        buffer.append(",").append(convertContext.lifeCycleIndex);
                        buffer.append(",").append(convertContext.intervalIndex);
                        buffer.append(",").append(convertContext.repeatIndex);
                        buffer.append(")");

                        // Log the message.
                        xmtElement.reportError(1, 0, buffer.toString(), xmtElement.element);
                    }
                } else {
                    // Simple event timing.
                    SampleTiming eventTime = table.getSampleTiming(xmtElement.key);
                    if (eventTime != null) {
                        // Log the message.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(description);
                        buffer.append(" -");
                        buffer.append(" <").append(xmtElement.element.getNodeName());
                        String name = xmtElement.elementId;
                        if ((name != null) && (name.equals("") == false)) {
                            buffer.append(" id=").append(name);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(lifeIndex).append("]");
                        buffer.append(" eventActiveInterval");
                        buffer.append(" observedBeginTime=").append(eventTime.start);
                        buffer.append(" beginEvent=").append(eventTime.prev);
                        buffer.append(" isBeginResolved=").append(eventTime.isFirst());
                        buffer.append(" sceneInsertTime=").append(eventTime.getPrevSample());
                        buffer.append(" simpleDuration=").append(eventTime.sibling);
                        buffer.append(" fillEndTime=").append(eventTime.end);
                        buffer.append(" endEvent=").append(eventTime.next);
                        buffer.append(" isEndResolved=").append(eventTime.isLast());
                        buffer.append(" sceneDeleteTime=").append(eventTime.getEndSample());
                        ConvertContext convertContext = cycle.parentId;
                        buffer.append(" parentElasId=(");
                        if (convertContext == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(convertContext.elementKey);
                            buffer.append(",").append(convertContext.lifeCycleIndex);
                            buffer.append(",").append(convertContext.intervalIndex);
                            buffer.append(",").append(convertContext.repeatIndex);
                        }
                        buffer.append(")");
                        convertContext = eventTime.startMarker;
                        buffer.append(" elasId=(").append(convertContext.elementKey);
                        buffer.append(",").append(convertContext.lifeCycleIndex);
                        buffer.append(",").append(convertContext.intervalIndex);
                        buffer.append(",").append(convertContext.repeatIndex);
                        buffer.append(")");

                        // Log the message.
                        xmtElement.reportError(1, 0, buffer.toString(), xmtElement.element);
                    }
                }
                lifeIndex++;
            }
        } else {
            // Log the message.
            StringBuffer buffer = new StringBuffer();
            buffer.append(description);
            buffer.append(" -");
            buffer.append(" <").append(xmtElement.element.getNodeName());
            String name = xmtElement.elementId;
            if ((name != null) && (name.equals("") == false)) {
                buffer.append(" id=").append(name);
            }
            buffer.append(">");
            buffer.append(" has no LifeCycles");

            // Log the message.
            xmtElement.reportError(1, 0, buffer.toString(), xmtElement.element);
        }
    }

    /**
     * Creates the media timing mapping.
     *
     * @return  The status of the conversion.
     */
    private boolean doTimingMapping() {
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.doTimingMapping() - entered");
        }
        boolean success = true;

        // The life cycles come from the element's key. Sample cycles are validated field by field
        // and mapped once with the startMarker context. Interval cycles are validated per interval
        // and mapped once per instance context.
        TimingTable table = element.context.timeScheduler;
        Vector lifeCycles = table.getLifeCycles(element.key);
        if (debugEnabled == true) {
            logLifeCycles(element, "MedMediaElement.doTimingMapping()", debugEnabled);
        }

        // Create mappings for each lifecycle.
        Enumeration enumeration = lifeCycles.elements();
        while (enumeration.hasMoreElements()) {
            LifeCycle cycle = (LifeCycle)enumeration.nextElement();
            Vector intervals = cycle.intervals;

            // Check if simple timing event.
            if (intervals.size() <= 0) {
                TimeValue sceneBeginTime;
                TimeValue observedBeginTime;
                TimeValue beginEvent;
                TimeValue sceneEndTime;
                TimeValue observedEndTime;
                TimeValue endEvent;
                TimeValue simpleDuration;

                // Check that the simple begin/end times are valid.
                boolean bad = false;
                // Sample validation treats a missing SampleTiming, scene begin, scene end or
                // simple duration as bad. The scene begin must be type 1, and the scene end and
                // simple duration must be type 1 or 9.
                SampleTiming simpleTiming = table.getSampleTiming(element.key);
                if (simpleTiming == null) {
                    bad = true;
                }
                sceneBeginTime = null;
                observedBeginTime = null;
                beginEvent = null;
                sceneEndTime = null;
                observedEndTime = null;
                endEvent = null;
                simpleDuration = null;
                if (bad == false) {
                    sceneBeginTime = simpleTiming.getPrevSample();
                    observedBeginTime = simpleTiming.start;
                    beginEvent = simpleTiming.prev;
                    sceneEndTime = simpleTiming.getEndSample();
                    observedEndTime = simpleTiming.end;
                    endEvent = simpleTiming.next;
                    simpleDuration = simpleTiming.sibling;
                }

                // Check the scene times.
                if ((sceneEndTime == null) ||
                        (simpleDuration == null) ||
                        (sceneBeginTime == null) ||
                        (sceneBeginTime.type != 1)) {
                    bad = true;
                }
                if (bad == false) {
                    switch (sceneEndTime.type) {
                        case 1:
                        case 9:
                            // Valid scene end time.
                            break;
                        default:
                            // Invalid scene end time.
                            bad = true;
                    }
                }
                if (bad == false) {
                    switch (simpleDuration.type) {
                        case 1:
                        case 9:
                            // Valid simple duration.
                            break;
                        default:
                            // Invalid simple duration.
                            bad = true;
                    }
                }

                // Check the begin time.
                if (bad == false) {
                    // A resolved begin needs an observed begin of type 1. An unresolved one needs
                    // a type 11 event with exactly three children: [0] of type 1, [1] of type 1 or
                    // 9, and [2] of type 4. Child [2] must have subtype 0, 3, 4, 11, 15 or 16 and
                    // a refId resolving, with null meaning this element, to a ComposableElement
                    // that is also a TimingElement. These checks back the casts and get(2) calls
                    // in the mapping methods.
                    if (simpleTiming.isFirst() == true) {
                        if ((observedBeginTime == null) ||
                                (observedBeginTime.type != 1)) {
                            // Invalid begin time.
                            bad = true;
                        }
                    } else {
                        if ((beginEvent == null) ||
                                (beginEvent.type != 11)) {
                            // Invalid begin event.
                            bad = true;
                        } else {
                            Vector children = beginEvent.children();
                            if (children.size() != 3) {
                                // Invalid begin event.
                                bad = true;
                            } else {
                                TimeValue timeValue = (TimeValue)children.get(0);
                                if ((timeValue.type != 1)) {
                                    // Invalid event begin time.
                                    bad = true;
                                }
                                timeValue = (TimeValue)children.get(1);
                                switch (timeValue.type) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        // Invalid event duration.
                                        bad = true;
                                        break;
                                }
                                timeValue = (TimeValue)children.get(2);
                                if ((timeValue.type != 4)) {
                                    // Invalid event type.
                                    bad = true;
                                } else {
                                    switch (timeValue.subtype) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            // Invalid event kind.
                                            bad = true;
                                    }
                                    String reference = timeValue.refId;
                                    Object xmtElement = null;
                                    if (reference == null) {
                                        // A null refId makes the element itself the event source,
                                        // matching the lookup in createEndEventDeleteMapping and
                                        // createInsertMediaMapping.
                                        xmtElement = element;
                                    } else {
                                        xmtElement = element.idMap.get(reference);
                                    }
                                    // Check for valid begin event element.
                                    if ((xmtElement == null) ||
                                            (xmtElement instanceof ComposableElement == false) ||
                                            (xmtElement instanceof TimingElement == false)) {
                                        bad = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // Check the end time.
                if (bad == false) {
                    // The end is checked the same way. A resolved end needs an observed end of
                    // type 1 or 9, and an unresolved one the same three-child event shape and
                    // source checks as the begin.
                    if (simpleTiming.isLast() == true) {
                        if (observedEndTime == null) {
                            // Invalid end time.
                            bad = true;
                        } else {
                            switch (observedEndTime.type) {
                                case 1:
                                case 9:
                                    break;
                                default:
                                    // Invalid end time.
                                    bad = true;
                            }
                        }
                    } else {
                        if ((endEvent == null) ||
                                (endEvent.type != 11)) {
                            // Invalid end event.
                            bad = true;
                        } else {
                            Vector children = endEvent.children();
                            if (children.size() != 3) {
                                // Invalid end event.
                                bad = true;
                            } else {
                                TimeValue timeValue = (TimeValue)children.get(0);
                                if ((timeValue.type != 1)) {
                                    // Invalid event begin time.
                                    bad = true;
                                }
                                timeValue = (TimeValue)children.get(1);
                                switch (timeValue.type) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        // Invalid event duration.
                                        bad = true;
                                        break;
                                }
                                timeValue = (TimeValue)children.get(2);
                                if ((timeValue.type != 4)) {
                                    // Invalid event type.
                                    bad = true;
                                } else {
                                    switch (timeValue.subtype) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            // Invalid event kind.
                                            bad = true;
                                    }
                                    String reference = timeValue.refId;
                                    Object xmtElement = null;
                                    if (reference == null) {
                                        xmtElement = element;
                                    } else {
                                        xmtElement = element.idMap.get(reference);
                                    }
                                    // Check for valid end event element.
                                    if ((xmtElement == null) ||
                                            (xmtElement instanceof ComposableElement == false) ||
                                            (xmtElement instanceof TimingElement == false)) {
                                        bad = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // Any failed check logs resource message h with the tag and id, disposes the
                // element and returns false, so later life cycles of this element are not mapped.
                if (bad == true) {
                    // Log error message.  Format: h=
                    MessageFormat form = new MessageFormat(resources_.getString("h"));
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(element.element.getNodeName());
                    String name = element.elementId;
                    if ((name != null) && (name.equals("") == false)) {
                        buffer.append(" ").append("id").append("=\"").append(name).
                                append("\"");
                    }
                    log(3, 0, form.format(new Object[] { buffer }), element.element);
                    element.dispose();
                    if (debugEnabled == true) {
                        log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=false");
                    }
                    return false;
                }

                // A sample cycle is one instance, the startMarker context. Its insert mapping is
                // made before its delete mapping, and either one failing stops the whole method.
                ConvertContext startMarker = simpleTiming.startMarker;
                success = createInsertMapping(startMarker);
                if (success == false) {
                    // Print debugging information.
                    if (debugEnabled == true) {
                        log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);
                    }
                    return success;
                }
                success = createDeleteMapping(startMarker);
                if (success == false) {
                    // Print debugging information.
                    if (debugEnabled == true) {
                        log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);
                    }
                    return success;
                }
            } else {
                // Process each lifecycle interval.
                Enumeration enumeration2 = intervals.elements();
                while (enumeration2.hasMoreElements()) {
                    ActiveInterval interval = (ActiveInterval)enumeration2.nextElement();
                    TimeValue computedBeginTime;
                    TimeValue observedBeginTime;
                    TimeValue sceneEndTime;

                    // Check that the times are valid.
                    boolean bad = false;
                    // Interval validation needs the computed and observed begins present and of
                    // type 1, fillEndTime present and of type 1 or 9, and every repeat time of
                    // type 1. One bad value rejects the element.
                    computedBeginTime = interval.computedBegin;
                    observedBeginTime = interval.observedBegin;
                    sceneEndTime = interval.fillEndTime;
                    if ((computedBeginTime == null) ||
                            (observedBeginTime == null) ||
                            (sceneEndTime == null)) {
                        bad = true;
                    }
                    if (bad == false) {
                        switch (computedBeginTime.type) {
                            case 1:
                                // Valid begin time.
                                break;
                            default:
                                // Invalid begin time.
                                bad = true;
                        }
                    }
                    if (bad == false) {
                        switch (observedBeginTime.type) {
                            case 1:
                                // Valid observed time.
                                break;
                            default:
                                // Invalid observed time.
                                bad = true;
                        }
                    }
                    if (bad == false) {
                        switch (sceneEndTime.type) {
                            case 1:
                            case 9:
                                // Valid fill time.
                                break;
                            default:
                                // Invalid fill time.
                                bad = true;
                        }
                    }
                    if (bad == false) {
                        Enumeration repeats = interval.repeatTimes.elements();
                        while (repeats.hasMoreElements()) {
                            TimeValue repeat = (TimeValue)repeats.nextElement();
                            switch (repeat.type) {
                                case 1:
                                    break;
                                default:
                                    // At least one bad repeat time value.
                                    bad = true;
                                    break;
                            }
                        }
                    }
                    // Log error message.  Format: h=
                    if (bad == true) {
                        MessageFormat form = new MessageFormat(resources_.getString("h"));
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(element.element.getNodeName());
                        String name = element.elementId;
                        if ((name != null) && (name.equals("") == false)) {
                            buffer.append(" ").append("id").append("=\"").append(name).
                                    append("\"");
                        }
                        log(3, 0, form.format(new Object[] { buffer }), element.element);
                        element.dispose();
                        if (debugEnabled == true) {
                            log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=false");
                        }
                        return false;
                    }

                    // Each instance context of the interval, one per repeat, gets an insert and
                    // then a delete mapping in elasIds order, and the first failure returns false.
                    Enumeration enumeration3 = interval.elasIds.elements();
                    while (enumeration3.hasMoreElements()) {
                        ConvertContext convertContext = (ConvertContext)enumeration3.nextElement();
                        success = createInsertMapping(convertContext);
                        if (success == false) {
                            // Print debugging information.
                            if (debugEnabled == true) {
                                log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);
                            }
                            return success;
                        }
                        success = createDeleteMapping(convertContext);
                        if (success == false) {
                            // Print debugging information.
                            if (debugEnabled == true) {
                                log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);
                            }
                            return success;
                        }
                    }
                }
            }
        }

        // Print debugging information.
        if (debugEnabled == true) {
            log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);
        }
        return success;
    }

    /**
     * Initializes the class lists.
     */
    private void initializeClassLists() {
        // Check whether the lists have been loaded.
        if (classesInitialized_ == true) {
            // The flag is set before loading, so a load that fails isn't retried. A failed load
            // leaves the class null, and createInsertMapping then skips that writer.
            return;
        }
        classesInitialized_ = true;

        // Load the transformation class.
        try {
            // Exceptions from Class.forName, such as ClassNotFoundException, are caught here and
            // logged only in debug mode.
            transformationClass_ = Class.forName("uk");
        } catch (Exception e) {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.initializeClassLists() - Unable to create classes for transformation exception=" + e);
            }
        }

        // Load the hotspot class.
        try {
            hotspotClass_ = Class.forName("unnamed.ChromakeyWriter");
        } catch (Exception e) {
            if (debugEnabled == true) {
                log(1, 0, "MedMediaElement.initializeClassLists() - Unable to create classes for hotspots exception=" + e);
            }
        }
    }

    /**
     * Appends the mapped transition nodes.
     *
     * @param context  The transition context.
     * @param endTime  The end time for the transition.
     * @param parentNode  The parent node to add mappings to.
     */
    private void appendRenderedNodes(ConvertContext context, TimeValue endTime,
                                     Node parentNode) {
        // Transitions come from the element context's transitionMapper; when none is set, nothing
        // is appended.
        TransitionMapper transitionMapper =
                ((XmtElement)treeElement_).context.transitionMapper;
        if (transitionMapper == null) {
            return;
        }

        // The returned nodes are appended to parentNode in array order, and a null array appends
        // nothing.
        Node[] nodes = transitionMapper.mapTransitions(treeElement_, context, endTime);
        if (nodes != null) {
            for (int i=0; i<nodes.length; i++) {
                parentNode.appendChild(nodes[i]);
            }
        }
    }
}
