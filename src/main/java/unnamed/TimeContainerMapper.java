/*
 * Turns one media or parallel-group timing element into scene XML. For each resolved active
 * interval, or for an event-timed sample when a lifecycle has no intervals, it appends a
 * par/Insert structure with TemporalTransform and TemporalGroup nodes to the element's tree node.
 * init must run first, because it stores the element as a TimingElement in treeElement, which
 * createInsertMapping dereferences. applyMapping drives doTimingMapping, which reads lifecycles
 * from the shared timing table keyed by element.key, checks the type of every time value, and then
 * calls createInsertMapping and createDeleteMapping for each slot id in turn. Any failed check or
 * lookup logs a localized level-3 message naming the element, disposes the element and stops the
 * whole walk. New DEF names go into the shared elementsByName table so that later USE references
 * can be resolved by name.
 */
package unnamed;

import java.text.Format;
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
 * Converts one element. It keeps that element cast to its timing type, plus the message bundle
 * used to build error text.
 */
public class TimeContainerMapper extends MediaConverterBase {
    /**
     * Gates every level-1 trace message and the logTimingState call. While it is false, the only
     * output is the level-3 error messages.
     */
    private static boolean debugEnabled = false;

    /**
     * Set by init to the same object as the converted element. It stays null until init succeeds,
     * so createInsertMapping must not run before init.
     */
    private TimingElement treeElement = null;
    /**
     * Bundle holding the localized error patterns. Keys "c" and "h" are read here when a mapping
     * fails.
     */
    private ResourceBundle resources;

    public TimeContainerMapper() {
        // ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be
        // found, so construction itself fails in that case.
        resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());
    }

    /**
     * Builds nothing and always returns true. doTimingMapping still calls it after each successful
     * insert, but with this body its failure branch there is never taken.
     */
    public boolean createDeleteMapping(ConvertContext elasId) {
        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.createDeleteMapping() - entered");
        }

        boolean success = true;

        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.createDeleteMapping() - exiting " + "success=" + success);
        }

        return success;
    }

    /**
     * Builds the insert structure for one slot id. It returns false when the timing table is not
     * ready, when the selected lifecycle has no intervals, or when no enclosing AtNodeElement with
     * a value exists. It returns true once the par element has been added, even if no groups were
     * built.
     */
    public boolean createInsertMapping(ConvertContext elasId) {
        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.createInsertMapping() - entered");
        }

        Document xmtaScene = element.document;
        Hashtable elementsByName = element.elementsByName;
        TimingTable timeScheduler = element.context.timeScheduler;
        // When the schedule is not ready it returns false early, without logging or disposing,
        // unlike the missing-atNode failure further down.
        boolean allLifeCyclesResolved = timeScheduler.isReady();
        if (!allLifeCyclesResolved) {
            return false;
        }

        // The slot id's lifeCycleIndex and intervalIndex select the data. Vector.elementAt throws
        // ArrayIndexOutOfBoundsException if either index is outside the vector.
        Vector lifeCycles = timeScheduler.getLifeCycles(elasId.elementKey);
        LifeCycle lifeCycle = (LifeCycle) lifeCycles.elementAt(elasId.lifeCycleIndex);
        Vector activeIntervals = lifeCycle.intervals;

        TimeValue intrinsic_dur = null;
        TimeValue simple_dur = null;
        TimeValue act = null;
        TimeValue min_dur = null;
        TimeValue max_dur = null;
        ScalingFlags scaling = null;

        // With an empty interval list the whole block is skipped and the method falls through to
        // the final return false.
        if (activeIntervals.size() > 0) {
            ActiveInterval interval = (ActiveInterval) activeIntervals.elementAt(elasId.intervalIndex);
            // act is always zero, so the par's begin attribute is always the formatted form of
            // time 0.
            act = new TimeValue(0);
            intrinsic_dur = interval.intrinsic;
            simple_dur = interval.activeDuration;
            min_dur = interval.minDuration();
            max_dur = interval.maxDuration();
            scaling = interval.scaling;

            // Find the first AtNodeElement following this element.
            AtNodeElement atNodeElement = null;
            // Walks up from the direct parent, not from the element itself, and stops at the
            // nearest enclosing AtNodeElement. A null parent ends the search with no match.
            for (TreeNode2 treeNode = ((TreeNode2) treeElement).parent; treeNode != null; treeNode = treeNode.parent) {
                if (treeNode instanceof AtNodeElement) {
                    atNodeElement = (AtNodeElement) treeNode;
                    break;
                }
            }
            String atNodeName = null;
            if (atNodeElement != null) {
                atNodeName = atNodeElement.getAtNodeValue();
            }

            // If we don't find it, then there is an error.
            if ((atNodeElement == null) || (atNodeName == null)) {
                // The message argument is the node name plus id="..." when the id is non-empty,
                // for example video id="v1". With a null or empty id it is the node name alone.
                Format formatter_0 = new MessageFormat(resources.getString("c"));
                StringBuffer buf = new StringBuffer();
                buf.append(element.element.getNodeName());
                String idstr = element.elementId;
                if (idstr != null && !idstr.equals("")) {
                    String MPF_ID = "id";
                    buf.append(" ").append(MPF_ID).append("=\"").append(idstr).append("\"");
                }

                Object args[] = new Object[1];
                args[0] = buf;
                log(3, 0, formatter_0.format(args), element.element);
                // The element is disposed before returning false. doTimingMapping then stops
                // processing all remaining slots and lifecycles.
                element.dispose();

                if (debugEnabled) {
                    log(1, 0, "TcTimeContainerElement.createInsertMapping()" + " - exiting " + "success=" + false);
                }
                return false;
            }

            // The par is attached to the tree node before its contents are filled in. Everything
            // built below hangs off it through the Insert child.
            Element insert = xmtaScene.createElement("par");
            treeElement.addChild(insert);

            String strBegin = TimeFormatter.formatTime(act.value);

            insert.setAttribute("begin", strBegin);

            Element atAtNode = xmtaScene.createElement("Insert");
            // The atNode value comes from the enclosing AtNodeElement found above, and is non-null
            // at this point.
            atAtNode.setAttribute("atNode", atNodeName);

            // Insert atNode
            insert.appendChild(atAtNode);

            // Insert temporalTransform_0
            Element transform_0 = xmtaScene.createElement("TemporalTransform");
            // The DEF name is derived from the slot id and registered in elementsByName. The USE
            // copy later placed in children_0 refers back to it.
            String temporalTransform_0_def = treeElement.newDefName(elasId);
            transform_0.setAttribute("DEF", temporalTransform_0_def);
            elementsByName.put(temporalTransform_0_def, transform_0);
            // optimal_dur keeps this default unless simple_dur has type 1. Because the default is
            // not positive, it also forces the else branch below.
            long optimal_dur = -1000L;
            if (simple_dur.type == 1) {
                optimal_dur = simple_dur.value;
            }
            String strOptimal = TimeFormatter.formatTime(optimal_dur);
            transform_0.setAttribute("optimalDuration", strOptimal);
            // Here simple_dur.value equals optimal_dur and is greater than zero, so the divisions
            // cannot divide by zero. For example, min_dur = 500 and simple_dur = 1000 give
            // scalabilityX = 0.5. A fixed axis stays at 1.0.
            if (optimal_dur > 0) {
                // Another worked case: max_dur = 2000 with simple_dur = 1000 gives scalabilityY =
                // 2.0. Each axis is checked on its own flag, so one axis can stay fixed while the
                // other is scaled.
                float scalabilityX = 1.0f;
                if (!scaling.hasNoStretch()) {
                    scalabilityX = (float) min_dur.value / (float) simple_dur.value;
                }
                float scalabilityY = 1.0f;
                if (!scaling.hasNoShrink()) {
                    scalabilityY = (float) max_dur.value / (float) simple_dur.value;
                }
                transform_0.setAttribute("scalability", TimeFormatter.formatScalability(scalabilityX, scalabilityY));
            } else {
                // Reached when simple_dur is not type 1 or its value is zero or less. Instead of
                // ratios, it writes the raw minimum and maximum durations as two formatted times
                // separated by a space.
                transform_0.setAttribute("scalability", TimeFormatter.formatTime(min_dur.value) + " "
                        + TimeFormatter.formatTime(max_dur.value));
            }
            // transform_0 becomes the first child of Insert. Group nodes appended later follow it
            // in document order.
            atAtNode.appendChild(transform_0);

            Element group_0 = null;
            Element group_1 = null;

            // Only media and parallel group elements carry children here.
            if ((treeElement instanceof MediaElement)
                    || (treeElement instanceof ParallelGroupElement)) {
                // init accepts only these two kinds and treeElement is that same object, so this
                // test holds for every initialized mapper.
                Vector children = treeElement.children;

                // With no children no groups are built, group_0 and group_1 stay null, and nothing
                // is attached to the parent below.
                if (children.size() > 0) {
                    // Create a temporal group_0 to hold all the media.
                    Element temporal_group_0 = xmtaScene.createElement("TemporalGroup");
                    String group_0_def = treeElement.newGroupName(elasId);
                    temporal_group_0.setAttribute("DEF", group_0_def);
                    // group_0 starts and ends together with its children (costart and coend true,
                    // meet false).
                    temporal_group_0.setAttribute("costart", "true");
                    temporal_group_0.setAttribute("coend", "true");
                    temporal_group_0.setAttribute("meet", "false");
                    elementsByName.put(group_0_def, temporal_group_0);

                    // children_0 collects, in order: the group_1 USE (parallel only), the media
                    // copies (media only), and the transform_0 USE.
                    Element children_0 = xmtaScene.createElement("children");
                    temporal_group_0.appendChild(children_0);

                    // A parallel group gets an extra sequential group_1
                    // that holds the copied children.
                    Node parent = children_0;

                    // For a parallel group, the media copies go into a separate sequential group.
                    // group_0 only refers to that group by USE.
                    if (treeElement instanceof ParallelGroupElement) {
                        // Create group_1 with costart = 'false', coend =
                        // 'false', meet = 'true'.
                        Element group_1_copy = xmtaScene.createElement("TemporalGroup");
                        // The id comes from IdGenerator rather than from the slot id, so each call
                        // makes a new name.
                        String group_1_def = IdGenerator.nextId(56);
                        group_1_copy.setAttribute("DEF", group_1_def);
                        group_1_copy.setAttribute("costart", "false");
                        group_1_copy.setAttribute("coend", "false");
                        group_1_copy.setAttribute("meet", "true");
                        elementsByName.put(group_1_def, group_1_copy);
                        // This group is appended to Insert before group_0 at the end of this
                        // block. In document order its DEF therefore precedes the USE inside
                        // group_0.
                        atAtNode.appendChild(group_1_copy);

                        // Append a children_1 to the group_1_copy.
                        Element children_1 = xmtaScene.createElement("children");
                        group_1_copy.appendChild(children_1);

                        // Reference group_1 from children_0.
                        Element group_1_use = xmtaScene.createElement("TemporalGroup");
                        group_1_use.setAttribute("USE", group_1_def);
                        children_0.appendChild(group_1_use);

                        // From here on the copy loop writes into children_1 instead of children_0.
                        parent = children_1;
                    }

                    // Copy the list of children into the parent.
                    for (int i = 0; i < children.size(); i++) {
                        // Each entry of the tree node's children vector must be a DOM Element, or
                        // this cast throws ClassCastException.
                        Element simpleMedia = (Element) children.elementAt(i);

                        Element mediaCopy = xmtaScene.createElement(simpleMedia.getNodeName());

                        // The copy only references the original by USE.
                        String mediaName = simpleMedia.getAttribute("DEF");
                        // The copy keeps only the node name and a USE pointing at the original's
                        // DEF attribute. Other attributes and sub-nodes are not copied.
                        mediaCopy.setAttribute("USE", mediaName);

                        parent.appendChild(mediaCopy);
                    }

                    // Reference temporalTransform_0 from children_0.
                    Element copy = xmtaScene.createElement("TemporalTransform");
                    // Appended after the media copies, so it is the last child of children_0.
                    copy.setAttribute("USE", temporalTransform_0_def);

                    children_0.appendChild(copy);

                    // group_0 goes into Insert after transform_0, and after the parallel group
                    // when one was built.
                    atAtNode.appendChild(temporal_group_0);

                    group_0 = temporal_group_0;

                    // Only a positive intrinsic duration adds the wrapper. For example, intrinsic
                    // 3000 produces a transform_1 whose optimalDuration is the formatted 3000, and
                    // a sequential group that plays transform_1 and then group_0.
                    if (intrinsic_dur.value > 0) {
                        // Create temporalTransform_1 with the intrinsic
                        // duration as optimal duration and scalability 1.0 1.0.
                        Element transform_1 = xmtaScene.createElement("TemporalTransform");
                        String temporalTransform_1_def = IdGenerator.nextId(55);
                        transform_1.setAttribute("DEF", temporalTransform_1_def);
                        elementsByName.put(temporalTransform_1_def, transform_1);
                        transform_1.setAttribute("optimalDuration", TimeFormatter.formatTime(intrinsic_dur.value));
                        float scalabilityX = 1.0f;
                        float scalabilityY = 1.0f;
                        // Concatenating two floats gives the text "1.0 1.0". It does not go
                        // through formatScalability as transform_0 does.
                        transform_1.setAttribute("scalability", scalabilityX + " " + scalabilityY);
                        atAtNode.appendChild(transform_1);

                        // Create a sequential temporal group_1.
                        Element temporal_group_1 = xmtaScene.createElement("TemporalGroup");
                        // A fresh IdGenerator id, separate from the one given to any parallel
                        // group above.
                        String group_1_def = IdGenerator.nextId(56);
                        temporal_group_1.setAttribute("DEF", group_1_def);
                        temporal_group_1.setAttribute("costart", "false");
                        temporal_group_1.setAttribute("coend", "false");
                        temporal_group_1.setAttribute("meet", "true");
                        elementsByName.put(group_1_def, temporal_group_1);
                        // Appended to Insert last, after transform_1, so that its USE targets are
                        // already defined earlier in the document.
                        atAtNode.appendChild(temporal_group_1);

                        Element children_1 = xmtaScene.createElement("children");
                        temporal_group_1.appendChild(children_1);

                        // Reference transform_1 from children_1.
                        Element transform_1_use = xmtaScene.createElement("TemporalTransform");
                        transform_1_use.setAttribute("USE", temporalTransform_1_def);
                        // Order inside the sequential group (meet true): first the transform_1
                        // reference, then the group_0 reference.
                        children_1.appendChild(transform_1_use);

                        // Reference group_0 from children_1.
                        Element group_0_use = xmtaScene.createElement("TemporalGroup");
                        group_0_use.setAttribute("USE", group_0_def);
                        children_1.appendChild(group_0_use);

                        // Only this wrapper sets group_1. The parallel group built earlier is
                        // never stored here, so without an intrinsic duration group_0 is what gets
                        // attached.
                        group_1 = temporal_group_1;
                    }
                }

                // Attach the outermost group to the following timing element.
                TreeNode2 nextNode = ((TreeNode2) treeElement).parent;
                if (nextNode != null) {
                    if (nextNode instanceof TimingElement) {
                        Element startTimingElement = null;
                        // If there was a group_1, then attach to it.
                        if (group_1 != null) {
                            // The outermost group wins. With the intrinsic wrapper that is
                            // group_1; otherwise it is group_0; with no children nothing is
                            // attached.
                            startTimingElement = group_1;
                        } else {
                            // Else if there was a group_0, then attach to it.
                            if (group_0 != null) {
                                startTimingElement = group_0;
                            }
                        }
                        if (startTimingElement != null) {
                            ((TimingElement) nextNode).attachTiming(startTimingElement);
                        }
                    }
                }
            }

            if (debugEnabled) {
                log(1, 0, "TcTimeContainerElement.createInsertMapping()" + " - exiting " + "success=" + true);
            }
            // Success is reported even when the element had no children, in which case only the
            // par, the Insert and transform_0 were built.
            return true;
        }
        // Reached only when the selected lifecycle has no active intervals. Nothing has been
        // written or disposed at this point.
        return false;
    }

    /**
     * Entry point. The boolean from doTimingMapping is only traced, so a failure shows up to
     * callers only through the error log and the disposed element.
     */
    public void applyMapping() {
        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.doMapping()" + " - entered convertElement=" + element);
        }

        @SuppressWarnings("unused")
        boolean bSuccess = true;

        boolean success = doTimingMapping();

        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.doMapping()" + " - exiting success=" + success);
        }
    }

    /**
     * Returns false at the first invalid time or failed mapping, leaving in place any output
     * already built for earlier slots. An empty lifecycle list returns true without building
     * anything.
     */
    private boolean doTimingMapping() {
        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - entered");
        }

        @SuppressWarnings("unused")
        boolean bSuccess = true;

        TimingTable timeScheduler = element.context.timeScheduler;
        // Lifecycles are looked up by element.key, the same key used later for the sample timing.
        Vector lifeCycles = timeScheduler.getLifeCycles(element.key);

        if (debugEnabled) {
            // Dumps the full timing state before any checks when tracing is on.
            logTimingState(element, "TcTimeContainerElement.doTimingMapping()", debugEnabled);
        }

        Enumeration ech_1 = lifeCycles.elements();
        while (ech_1.hasMoreElements()) {
            LifeCycle lifeCycle = (LifeCycle) ech_1.nextElement();
            // Lifecycles with active intervals are mapped interval by interval.
            if (lifeCycle.intervals.size() > 0) {
                Enumeration ech_2 = lifeCycle.intervals.elements();
                while (ech_2.hasMoreElements()) {
                    ActiveInterval interval = (ActiveInterval) ech_2.nextElement();
                    boolean error = false;

                    TimeValue computedBeginTime = interval.computedBegin;
                    TimeValue observedBeginTime = interval.observedBegin;
                    TimeValue fillEndTime = interval.fillEndTime;

                    // All the compiled times must be present.
                    if (computedBeginTime == null || observedBeginTime == null || fillEndTime == null) {
                        // A missing value also blocks the later switches, since each one runs only
                        // while error is still false; this prevents a NullPointerException on the
                        // type field.
                        error = true;
                    }

                    // The begin times must be plain values.
                    if (!error) {
                        // Both begin times must be of type 1; any other type is rejected.
                        switch (computedBeginTime.type) {
                            case 1:
                                break;
                            default:
                                error = true;
                                break;
                        }
                    }

                    if (!error) {
                        switch (observedBeginTime.type) {
                            case 1:
                                break;
                            default:
                                error = true;
                                break;
                        }
                    }

                    // The fill end may also be of kind 9.
                    if (!error) {
                        // The fill end accepts type 9 in addition to type 1.
                        switch (fillEndTime.type) {
                            case 9:
                            case 1:
                                break;
                            default:
                                error = true;
                                break;
                        }
                    }

                    // Each repeat time must be a plain value.
                    if (!error) {
                        Enumeration ech_3 = interval.repeatTimes.elements();
                        while (ech_3.hasMoreElements()) {
                            TimeValue repeatTime = (TimeValue) ech_3.nextElement();
                            // Here continue resumes the while loop, not the switch. Once error is
                            // set it stays true, and the remaining repeat times are still visited.
                            // For example, types 1, 9, 1 end with error true.
                            switch (repeatTime.type) {
                                case 1:
                                    continue;
                                default:
                                    error = true;
                                    continue;
                            }
                        }
                    }

                    if (error) {
                        // Same message layout as the missing-atNode error in createInsertMapping,
                        // but built from key "h".
                        Format formatter_0 = new MessageFormat(resources.getString("h"));
                        StringBuffer buf = new StringBuffer();
                        buf.append(element.element.getNodeName());
                        String idstr = element.elementId;
                        if (idstr != null && !idstr.equals("")) {
                            String MPF_ID = "id";
                            buf.append(" ").append(MPF_ID).append("=\"").append(idstr).append("\"");
                        }

                        Object args_0[] = new Object[1];
                        args_0[0] = buf;
                        log(3, 0, formatter_0.format(args_0), element.element);
                        // Disposes and returns false. Mappings already built for earlier intervals
                        // or lifecycles remain in the document.
                        element.dispose();

                        if (debugEnabled) {
                            log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                    + false);
                        }
                        return false;
                    }

                    // Create the insert and delete mappings for each elasId.
                    Enumeration ech_3 = interval.elasIds.elements();
                    // Each slot id gets its insert and then its delete mapping, in that order. The
                    // first false stops both this loop and the outer loops.
                    while (ech_3.hasMoreElements()) {
                        ConvertContext elasId = (ConvertContext) ech_3.nextElement();
                        boolean success = createInsertMapping(elasId);
                        if (!success) {
                            if (debugEnabled) {
                                log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                        + success);
                            }
                            return success;
                        }

                        success = createDeleteMapping(elasId);
                        if (!success) {
                            if (debugEnabled) {
                                log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                        + success);
                            }
                            return success;
                        }
                    }
                }
            } else {
                // Without active intervals the element is checked against
                // its event-based sample timing.
                boolean error = false;

                // The sample is fetched by element.key alone. Every lifecycle without intervals
                // therefore re-checks the same sample and later passes the same startMarker.
                SampleTiming sample = timeScheduler.getSampleTiming(element.key);
                if (sample == null) {
                    error = true;
                }

                // Variable names do not match what they hold. logTimingState labels the sources:
                // start is observedBeginTime, prev is beginEvent, getPrevSample is
                // sceneInsertTime, getEndSample is sceneDeleteTime, end is fillEndTime, next is
                // endEvent, and sibling is simpleDuration.
                TimeValue _observedTime = null;
                TimeValue _selectedChild = null;
                TimeValue _accumSibling = null;
                TimeValue _prevSample = null;

                TimeValue _computedTime = null;
                TimeValue _remainingSim = null;
                TimeValue _accumChild = null;
                TimeValue _nextSample = null;

                // Fields are read only when the sample exists. Otherwise every value stays null
                // and the null checks below all set error.
                if (error == false) {
                    _prevSample = sample.getPrevSample();
                    _observedTime = sample.start;
                    _selectedChild = sample.prev;
                    _accumSibling = sample.getEndSample();

                    _computedTime = sample.end;
                    _remainingSim = sample.next;
                    _accumChild = sample.sibling;
                }

                // The scene delete time and the simple duration must both be present. The scene
                // insert time must also have type 1.
                if (_accumSibling == null) {
                    error = true;
                }

                if (_accumChild == null) {
                    error = true;
                }

                if (_prevSample == null || _prevSample.type != 1) {
                    error = true;
                }

                if (!error) {
                    // Scene delete time and simple duration each accept type 1 or 9.
                    switch (_accumSibling.type) {
                        case 1:
                        case 9:
                            break;
                        default:
                            error = true;
                            break;
                    }
                }

                if (!error) {
                    switch (_accumChild.type) {
                        case 1:
                        case 9:
                            break;
                        default:
                            error = true;
                            break;
                    }
                }

                // The begin is either resolved or given by an event of three parts.
                if (!error) {
                    // A resolved begin needs only start of type 1. An unresolved begin must be
                    // described by prev.
                    if (sample.isFirst()) {
                        if (_observedTime == null || _observedTime.type != 1) {
                            error = true;
                        }
                    } else {
                        // An event begin must have type 11 with exactly three parts: part 0 of
                        // type 1, part 1 of type 1 or 9, and part 2 of type 4 pointing at an
                        // element.
                        if (_selectedChild == null || _selectedChild.type != 11) {
                            error = true;
                        } else {
                            Vector _children = _selectedChild.children();
                            if (_children.size() != 3) {
                                error = true;
                            } else {
                                if (((TimeValue) _children.get(0)).type != 1) {
                                    error = true;
                                }

                                switch (((TimeValue) _children.get(1)).type) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        error = true;
                                        break;
                                }
                                TimeValue _temp = (TimeValue) _children.get(2);

                                if (_temp.type != 4) {
                                    error = true;
                                } else {
                                    // Only these subtypes of the type-4 part are accepted; any
                                    // other subtype sets error.
                                    switch (_temp.subtype) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            error = true;
                                            break;
                                    }
                                    String refName = _temp.refId;

                                    Object _comp = null;
                                    // A null refId means the event refers to this element itself.
                                    // Otherwise the id is looked up in the element's idMap.
                                    if (refName == null) {
                                        _comp = element; // self reference
                                    } else {
                                        _comp = element.idMap.get(refName);
                                    }

                                    // The referenced object must exist and be both a
                                    // ComposableElement and a TimingElement; failing either test
                                    // sets error.
                                    if (_comp == null) {
                                        error = true;
                                    } else if (!(_comp instanceof ComposableElement)) {
                                        error = true;
                                    } else if (!(_comp instanceof TimingElement)) {
                                        error = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // The end is either resolved or given by an event of three parts.
                if (!error) {
                    // The end mirrors the begin check: when resolved, end must be type 1 or 9;
                    // otherwise next must be a valid three-part event.
                    if (sample.isLast()) {
                        if (_computedTime == null) {
                            error = true;
                        } else {
                            switch (_computedTime.type) {
                                case 1:
                                case 9:
                                    break;
                                default:
                                    error = true;
                                    break;
                            }
                        }
                    } else {
                        // Same three-part rule as the begin event, applied to next.
                        if (_remainingSim == null || _remainingSim.type != 11) {
                            error = true;
                        } else {
                            Vector _children = _remainingSim.children();
                            if (_children.size() != 3) {
                                error = true;
                            } else {
                                if (((TimeValue) _children.get(0)).type != 1) {
                                    error = true;
                                }

                                switch (((TimeValue) _children.get(1)).type) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        error = true;
                                        break;
                                }
                                TimeValue _temp = (TimeValue) _children.get(2);
                                if (_temp.type != 4) {
                                    error = true;
                                } else {
                                    switch (_temp.subtype) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            error = true;
                                            break;
                                    }
                                    String refName = _temp.refId;

                                    Object _comp = null;
                                    if (refName == null) {
                                        _comp = element; // self reference
                                    } else {
                                        _comp = element.idMap.get(refName);
                                    }

                                    if (_comp == null) {
                                        error = true;
                                    } else if (!(_comp instanceof ComposableElement)) {
                                        error = true;
                                    } else if (!(_comp instanceof TimingElement)) {
                                        error = true;
                                    }
                                }
                            }
                        }
                    }
                }

                if (error) {
                    // Same reporting and disposal as the interval branch, with key "h".
                    Format formatter_0 = new MessageFormat(resources.getString("h"));
                    StringBuffer buf = new StringBuffer();
                    buf.append(element.element.getNodeName());
                    String idstr = element.elementId;
                    if (idstr != null && !idstr.equals("")) {
                        String MPF_ID = "id";
                        buf.append(" ").append(MPF_ID).append("=\"").append(idstr).append("\"");
                    }

                    Object args_0[] = new Object[1];
                    args_0[0] = buf;
                    log(3, 0, formatter_0.format(args_0), element.element);
                    element.dispose();

                    if (debugEnabled) {
                        log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                + false);
                    }
                    return false;
                }

                // createInsertMapping resolves the lifecycle and interval from this marker's
                // indices. If the lifecycle it selects has no intervals, that call returns false
                // and the walk stops.
                ConvertContext elasId = sample.startMarker;

                boolean success = createInsertMapping(elasId);
                if (!success) {
                    if (debugEnabled) {
                        log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                + success);
                    }
                    return success;
                }

                // The delete mapping always returns true, so after a successful insert this
                // lifecycle is done.
                success = createDeleteMapping(elasId);
                if (!success) {
                    if (debugEnabled) {
                        log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success="
                                + success);
                    }
                    return success;
                }
            }
        }

        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.doTimingMapping()" + " - exiting " + "success=" + true);
        }
        // Also reached when the element has no lifecycles at all.
        return true;
    }

    /**
     * Must be called before applyMapping. It runs the base initialisation first and then validates
     * the element kind.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
        super.init(converter, element);

        // Only MediaElement and ParallelGroupElement pass; anything else throws an Exception with
        // an empty message. The cast to TimingElement that follows relies on these kinds being
        // TimingElements, or it throws ClassCastException.
        if (!(element instanceof MediaElement) && !(element instanceof ParallelGroupElement)) {
            if (debugEnabled) {
                log(1, 0, "TcTimeContainerElement.init()" + " - element=" + element + " is not an " + "instance of " + "xmto2xmta.tree.MediaElement");
            }
            throw new Exception("");
        }

        // Setup for processing.
        treeElement = (TimingElement) element;
        // treeElement and the base element now refer to the same object, viewed through different
        // types.
        if (debugEnabled) {
            log(1, 0, "TcTimeContainerElement.init()" + " - treeElement_=" + treeElement);
        }
    }

    /**
     * Writes the timing state through reportError at level 1, and only when enabled is true. Each
     * active interval gets one line, and after a lifecycle's intervals a sample-timing line
     * follows if a sample exists.
     */
    public static void logTimingState(XmtElement element, String prefix, boolean enabled) {
        // Only log when enabled.
        if (!enabled) {
            // With enabled false it returns before the timing table is even read.
            return;
        }

        TimingTable timeScheduler = element.context.timeScheduler;

        // Uses the same lookup by element.key as doTimingMapping, so the dump matches what the
        // mapping will see.
        Vector lifeCycles = timeScheduler.getLifeCycles(element.key);

        // j counts lifecycles and i counts intervals within one lifecycle. Both advance in the
        // for-loop update, so the printed indices start at 0.
        int j = 0;
        if (lifeCycles.size() > 0) {
            for (Enumeration ech = lifeCycles.elements(); ech.hasMoreElements(); j++) {
                LifeCycle lifeCycle = (LifeCycle) ech.nextElement();
                int i = 0;
                if (lifeCycle.intervals.size() > 0) {
                    for (Enumeration ech_2 = lifeCycle.intervals.elements(); ech_2.hasMoreElements(); i++) {
                        ActiveInterval interval = (ActiveInterval) ech_2.nextElement();
                        StringBuffer buf_0 = new StringBuffer();
                        buf_0.append(prefix).append(" -");
                        // Lines start with the prefix and the tag, for example "prefix - <video
                        // id=v1>". Unlike the error messages, the id is not quoted here.
                        buf_0.append(" <").append(element.element.getNodeName());
                        String idstr = element.elementId;
                        if (idstr != null && !idstr.equals("")) {
                            String MPF_ID = "id";
                            buf_0.append(" ").append(MPF_ID).append("=").append(idstr);
                        }
                        buf_0.append(">");

                        buf_0.append(" lifeCycle[").append(j).append("]");
                        buf_0.append(" activeInterval[").append(i).append("]");
                        buf_0.append(" computedBeginTime=").append(interval.computedBegin);
                        buf_0.append(" observedBeginTime=").append(interval.observedBegin);
                        buf_0.append(" intrinsicDuration=").append(interval.intrinsic);
                        buf_0.append(" activeDuration=").append(interval.activeDuration);
                        buf_0.append(" fillEndTime=").append(interval.fillEndTime);

                        // The parent slot is printed as a four-part tuple (key, lifecycle,
                        // interval, repeat), or as (null) when absent.
                        ConvertContext parentId = lifeCycle.parentId;
                        buf_0.append(" parentElasId=(");
                        if (parentId == null) {
                            buf_0.append("null");
                        } else {
                            buf_0.append(parentId.elementKey);
                            buf_0.append(",").append(parentId.lifeCycleIndex);
                            buf_0.append(",").append(parentId.intervalIndex);
                            buf_0.append(",").append(parentId.repeatIndex);
                        }
                        buf_0.append(")");

                        // Every repeat time and every slot id of the interval is appended in
                        // vector order. Empty vectors add nothing.
                        Enumeration ech_repeats = interval.repeatTimes.elements();
                        while (ech_repeats.hasMoreElements()) {
                            TimeValue repeatTime = (TimeValue) ech_repeats.nextElement();
                            buf_0.append(" repeatTime=").append(repeatTime);
                        }

                        Enumeration ech_slots = interval.elasIds.elements();
                        while (ech_slots.hasMoreElements()) {
                            ConvertContext elasId = (ConvertContext) ech_slots.nextElement();
                            buf_0.append(" elasId=(").append(elasId.elementKey);
                            buf_0.append(",").append(elasId.lifeCycleIndex);
                            buf_0.append(",").append(elasId.intervalIndex);
                            buf_0.append(",").append(elasId.repeatIndex);
                            buf_0.append(")");
                        }
                        // Written through the element's reportError at level 1, not through this
                        // class's log method.
                        element.reportError(1, 0, buf_0.toString(), element.element);
                    }

                    // Also report the sample timing, if any.
                    SampleTiming sample = timeScheduler.getSampleTiming(element.key);
                    // The sample comes from element.key, not from the lifecycle, so the same
                    // sample line can appear under several lifecycle indices.
                    if (sample != null) {

                        StringBuffer buf_0 = new StringBuffer();
                        buf_0.append(prefix).append(" -");
                        buf_0.append(" <").append(element.element.getNodeName());
                        String idstr = element.elementId;
                        if (idstr != null && !idstr.equals("")) {
                            String MPF_ID = "id";
                            buf_0.append(" ").append(MPF_ID).append("=").append(idstr);
                        }
                        buf_0.append(">");

                        buf_0.append(" lifeCycle[").append(j).append("]");
                        buf_0.append(" eventActiveInterval");
                        buf_0.append(" observedBeginTime=").append(sample.start);
                        buf_0.append(" beginEvent=").append(sample.prev);
                        buf_0.append(" isBeginResolved=").append(sample.isFirst());
                        buf_0.append(" sceneInsertTime=").append(sample.getPrevSample());

                        buf_0.append(" simpleDuration=").append(sample.sibling);
                        buf_0.append(" fillEndTime=").append(sample.end);
                        buf_0.append(" endEvent=").append(sample.next);
                        buf_0.append(" isEndResolved=").append(sample.isLast());
                        buf_0.append(" sceneDeleteTime=").append(sample.getEndSample());

                        ConvertContext parentId = lifeCycle.parentId;
                        buf_0.append(" parentElasId=(");
                        if (parentId == null) {
                            buf_0.append("null");
                        } else {
                            buf_0.append(parentId.elementKey);
                            buf_0.append(",").append(parentId.lifeCycleIndex);
                            buf_0.append(",").append(parentId.intervalIndex);
                            buf_0.append(",").append(parentId.repeatIndex);
                        }
                        buf_0.append(")");

                        ConvertContext startMarker = sample.startMarker;
                        // startMarker is read without a null check, unlike parentId above.
                        buf_0.append(" elasId=(").append(startMarker.elementKey);
                        buf_0.append(",").append(startMarker.lifeCycleIndex);
                        buf_0.append(",").append(startMarker.intervalIndex);
                        buf_0.append(",").append(startMarker.repeatIndex);
                        buf_0.append(")");
                        element.reportError(1, 0, buf_0.toString(), element.element);
                    }
                } else {
                    // Report the sample timing for the lifecycle without intervals.
                    SampleTiming sample = timeScheduler.getSampleTiming(element.key);

                    // A lifecycle without intervals prints only this sample line. If no sample
                    // exists, nothing at all is printed for it.
                    if (sample != null) {
                        StringBuffer buf_0 = new StringBuffer();
                        buf_0.append(prefix).append(" -");
                        buf_0.append(" <").append(element.element.getNodeName());
                        String idstr = element.elementId;
                        if (idstr != null && !idstr.equals("")) {
                            String MPF_ID = "id";
                            buf_0.append(" ").append(MPF_ID).append("=").append(idstr);
                        }
                        buf_0.append(">");

                        buf_0.append(" lifeCycle[").append(j).append("]");
                        buf_0.append(" eventActiveInterval");
                        buf_0.append(" observedBeginTime=").append(sample.start);
                        buf_0.append(" beginEvent=").append(sample.prev);
                        buf_0.append(" isBeginResolved=").append(sample.isFirst());
                        buf_0.append(" sceneInsertTime=").append(sample.getPrevSample());

                        buf_0.append(" simpleDuration=").append(sample.sibling);
                        buf_0.append(" fillEndTime=").append(sample.end);
                        buf_0.append(" endEvent=").append(sample.next);
                        buf_0.append(" isEndResolved=").append(sample.isLast());
                        buf_0.append(" sceneDeleteTime=").append(sample.getEndSample());

                        ConvertContext parentId = lifeCycle.parentId;
                        buf_0.append(" parentElasId=(");
                        if (parentId == null) {
                            buf_0.append("null");
                        } else {
                            buf_0.append(parentId.elementKey);
                            buf_0.append(",").append(parentId.lifeCycleIndex);
                            buf_0.append(",").append(parentId.intervalIndex);
                            buf_0.append(",").append(parentId.repeatIndex);
                        }
                        buf_0.append(")");

                        ConvertContext startMarker = sample.startMarker;
                        buf_0.append(" elasId=(").append(startMarker.elementKey);
                        buf_0.append(",").append(startMarker.lifeCycleIndex);
                        buf_0.append(",").append(startMarker.intervalIndex);
                        buf_0.append(",").append(startMarker.repeatIndex);
                        buf_0.append(")");
                        element.reportError(1, 0, buf_0.toString(), element.element);
                    }
                }
            }
            // Returning here skips the "has no LifeCycles" line, which is written only when the
            // lifecycle vector is empty.
            return;
        }

        StringBuffer buf_0 = new StringBuffer();
        buf_0.append(prefix).append(" -");
        buf_0.append(" <").append(element.element.getNodeName());
        String idstr = element.elementId;
        if (idstr != null && !idstr.equals("")) {
            String MPF_ID = "id";
            buf_0.append(" ").append(MPF_ID).append("=").append(idstr);
        }
        buf_0.append(">");
        // Written once, in place of all per-lifecycle lines, when the element has no lifecycles.
        buf_0.append(" has no LifeCycles");
        element.reportError(1, 0, buf_0.toString(), element.element);
    }
}
