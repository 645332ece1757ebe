/*
 * Turns the timing of one use element into timed scene-update elements. For each of the element's
 * life cycles it checks the timing values: the active intervals if the cycle has any, otherwise
 * the element's event-driven sample timing. It then emits a "par" whose Insert builds a nested
 * group, switch, transform, sensor and visibility hierarchy, and a later "par" with a Delete that
 * removes that group. Every generated node that gets a DEF name is also put in the elementsByName
 * table. init must run first, because it sets treeUse and all the generation methods read it. When
 * a check fails or no insert node is found, a localized message is logged, the element is
 * disposed, and mapping stops.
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
 * Works on the element held by the base class as super.element and on the same object viewed as a
 * UseElement through treeUse.
 */
public class UseMediaGroupMapper extends UseMapperBase {

	/**
	 * Static switch for the level-1 trace calls. It starts false and nothing here assigns it, so
	 * those trace branches do not run.
	 */
	private static boolean traceEnabled = false;

	// Localized messages
	private ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

	// Underlying use element
	private UseElement treeUse = null;

    /**
     * Apply mappings to use.
     */
    public void applyMapping() {
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.doMapping() - entered convertElement="+super.element);
		
		// Assume success
		boolean success = true;
		
		// Perform mapping
		success = doTimingMapping();
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.doMapping() - exiting success="+success);
    }

	/**
	 * Generate timing mappings for each life cycle
	 *
	 * @return A boolean true indicates success and the timing mappings
	 * were created.  A value of false indicates that no mappings were
	 * created.
	 */
	private boolean doTimingMapping() {
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaElement.doTimingMapping() - entered", element.element);

		// Access time scheduler
		TimingTable timeScheduler = super.element.context.timeScheduler;
		
		// Access life cycles
		Vector lifeCycles = timeScheduler.getLifeCycles(super.element.key);
		
		// Trace
		if (traceEnabled) MediaElementMapping.logLifeCycles(element,"UseMediaGroupElement.doTimingMapping()",traceEnabled);
		
		// Process each lifecycle
		Enumeration e = lifeCycles.elements();
		// A life cycle with active intervals takes the resolved branch. One without intervals
		// takes the sample branch, which looks up the sample by the element key, not by the life
		// cycle. The first failure returns at once, so mappings already added for earlier life
		// cycles stay in the tree.
		while (e.hasMoreElements()) {
			
			// Assume success
			boolean success = true;
			
			// Access next lifecycle
			LifeCycle lifeCycle = (LifeCycle)e.nextElement();
			
			// Resolved timing with active intervals?
			if (lifeCycle.intervals.size() > 0) {

				// Process each active interval
				Enumeration f = lifeCycle.intervals.elements();
				// Each interval is checked first and then mapped once for each context in elasIds.
				while (f.hasMoreElements()) {
					
					// Assume success
					success = true;
					
					// Access next interval
					ActiveInterval interval = (ActiveInterval)f.nextElement();

					// Verify     	
					while (true) {
						// This while(true) runs once (see the final break) so that a break can
						// leave the checks early.
						TimeValue start = interval.computedBegin;
						TimeValue lead = interval.observedBegin;
						TimeValue finish = interval.fillEndTime;
						// The null check must come first, because the switches below read .type.
						if (start == null || lead == null || finish == null) {
							success = false;
							break;
						}
						// A default case sets success but does not leave the loop, so start, lead
						// and finish are all examined. Only start, lead and repeat times of type 1
						// pass; finish also accepts type 9.
						switch (start.type) {
							case 1:
								break;
							default:
								success = false;
								break;
						}
						switch (lead.type) {
							case 1:
								break;
							default:
								success = false;
								break;
						}
						switch (finish.type) {
							case 1:
							case 9:
								break;
							default:
								success = false;
								break;
						}
						// Repeat times are examined only if the earlier checks passed. An empty
						// repeatTimes passes.
						if (success) {
							Enumeration g = interval.repeatTimes.elements();
							while (g.hasMoreElements()) {
								TimeValue step = (TimeValue)g.nextElement();
								switch (step.type) {
									case 1:
										break;
									default:
										success = false;
										break;
								}
							}
						}
						break;
					}
					// The message argument is the node name plus the id when one is present. For
					// node "use" with elementId "m1" it reads use id="m1"; with a null or empty id
					// it is just use.
					if (!success) {
						MessageFormat format = new MessageFormat(messages.getString("h"));
						StringBuffer id = new StringBuffer();
						id.append(element.element.getNodeName());
						String attributeValue = element.elementId;
						if (attributeValue != null && !attributeValue.equals("")) {
							id.append(" ").append("id").append("=\"").append(element.elementId).append("\"");
						}
						Object[] substArray = {id};
						String message = format.format(substArray);
						log(3, 0, message, element.element);
						element.dispose();
						
						// Trace
						if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=false");
						
						// Stops every further interval and life cycle of this element, which has
						// just been disposed.
						return false;
					}
					
					// Process each context of this interval
					Enumeration h = interval.elasIds.elements();
					// For each context the insert par is added to treeUse before the delete par,
					// and both are added before the next context is handled.
					while (h.hasMoreElements()) {
						ConvertContext context = (ConvertContext)h.nextElement();
						
						// Generate create
						success = createInsertMapping(context);
						if (!success) {
							
							// Trace
							if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=false");
							
							return success;
						}
						
						// Generate delete
						success = createDeleteMapping(context);
						if (!success) {
							
							// Trace
							if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=false");
							
							return success;
						}
					}
				}
			}
			
			// Event timing described by the sample timing
			else {
				
				// Assume success
				success = true;
				
				// Access sample timing
				SampleTiming sample = timeScheduler.getSampleTiming(super.element.key);

				// Checks the sample in a single pass. The begin side and the end side must each
				// match one of the accepted shapes.
				while (true) {
					if (sample == null) {
						success = false;
						break;
					}
					TimeValue prev = sample.getPrevSample();
					TimeValue start = sample.start;
					TimeValue startPrev = sample.prev;
					TimeValue stop = sample.getEndSample();
					TimeValue finish = sample.end;
					TimeValue stopNext = sample.next;
					TimeValue sibling = sample.sibling;
					// The end sample and sibling must exist, and the previous sample must exist
					// and be of type 1.
					if (stop == null || sibling == null || prev == null || prev.type != 1) {
						success = false;
						break;
					}
					switch (stop.type) {
						case 1:
						case 9:
							break;
						default:
							success = false;
							break;
					}
					switch (sibling.type) {
						case 1:
						case 9:
							break;
						default:
							success = false;
							break;
					}
					// A first sample needs a type-1 start. Otherwise the begin must come from a
					// type-11 prev value; any other shape fails.
					if (sample.isFirst()) {
						if (start == null || (start.type != 1)) {
							success = false;
							break;
						}
					}
					else if (startPrev != null && startPrev.type == 11) {
						// Exactly three children are required before indexing, so get(2) below
						// cannot go out of range.
						Vector children = startPrev.children();
						if (children.size() != 3) {
							success = false;
							break;
						}
						// No break here; the remaining checks still run, but success stays false.
						if (((TimeValue)children.get(0)).type != 1) {
							success = false;
						}
						switch (((TimeValue)children.get(1)).type) {
							case 1:
							case 9:
								break;
							default:
								success = false;
								break;
						}
						// The third child must be of type 4 with one of the listed subtypes, and
						// it names the element whose event drives the timing.
						TimeValue child = (TimeValue)children.get(2);
						if (child.type != 4) {
							success = false;
							break;
						}
						switch (child.subtype) {
							case 0:
							case 3:
							case 4:
							case 11:
							case 15:
							case 16:
								break;
							default:
								success = false;
								break;
						}
						// A null refId refers to this element; otherwise the id is looked up in
						// idMap. The referent must be both a ComposableElement and a
						// TimingElement, which createInsertMediaMapping later relies on when it
						// casts.
						String refName = child.refId;
						Object referent = null;
						if (refName == null) {
							referent = element;
						}
						else {
							referent = element.idMap.get(refName);
						}
						if (referent == null) {
							success = false;
						}
						else if (!((referent instanceof ComposableElement) && (referent instanceof TimingElement))) {
							success = false;
						}
					}
					else {
						success = false;
						break;
					}
					// The end side repeats the begin-side rules: a last sample needs a finish of
					// type 1 or 9, and otherwise next must be a valid three-child type-11 value.
					if (sample.isLast()) {
						if (finish == null) {
							success = false;
							break;
						}
						switch (finish.type) {
							case 1:
							case 9:
								break;
							default:
								success = false;
								break;
						}
					}
					else if (stopNext != null && stopNext.type == 11) {
						Vector children = stopNext.children();
						if (children.size() != 3) {
							success = false;
							break;
						}
						if (((TimeValue)children.get(0)).type != 1) {
							success = false;
						}
						switch (((TimeValue)children.get(1)).type) {
							case 1:
							case 9:
								break;
							default:
								success = false;
								break;
						}
						TimeValue child = (TimeValue)children.get(2);
						if (child.type != 4) {
							success = false;
							break;
						}
						switch (child.subtype) {
							case 0:
							case 3:
							case 4:
							case 11:
							case 15:
							case 16:
								break;
							default:
								success = false;
								break;
						}
						String refName = child.refId;
						Object referent = null;
						if (refName == null) {
							referent = element;
						}
						else {
							referent = element.idMap.get(refName);
						}
						if (referent == null) {
							success = false;
						}
						else if (!((referent instanceof ComposableElement) && (referent instanceof TimingElement))) {
							success = false;
						}
					}
					else {
						success = false;
						break;
					}
					break;
				}
				// Same report-and-dispose path as the interval branch.
				if (!success) {
					MessageFormat format = new MessageFormat(messages.getString("h"));
					StringBuffer id = new StringBuffer();
					id.append(element.element.getNodeName());
					String attributeValue = element.elementId;
					if (attributeValue != null && !attributeValue.equals("")) {
						id.append(" ").append("id").append("=\"").append(element.elementId).append("\"");
					}
					Object[] substArray = {id};
					String message = format.format(substArray);
					log(3, 0, message, element.element);
					element.dispose();
					
					// Trace
					if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=false");
					
					return false;
				}
				
				// Resolve begin
				ConvertContext context = sample.startMarker;
				success = createInsertMapping(context);
				if (!success) {
					
					// Trace
					if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success="+success);
					
					return success;
				}
				
				// Resolve end
				success = createDeleteMapping(context);
				if (!success) {
					
					// Trace
					if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success="+success);
					
					return success;
				}
			}
		}

		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=true");

		// Success
		return true;
	}
 
	/**
	 * Generate temporal mappings on create.
	 *
	 * @param context A ConvertContext holding the create event.
	 * @return A boolean true indicates success, false indicates that
	 * no referenced insert node was found.
	 */
	public boolean createInsertMapping(ConvertContext context) {
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMapping() - entered");
		
		// Access document and element map
		Document doc = ((XmtElement)treeUse).document;
		// Each DEF name generated below is recorded here so that other mappings can find the node
		// by name.
		Hashtable elementsByName = ((XmtElement)treeUse).elementsByName;
		
		// Access time scheduler, life cycle, active interval, 
		// and associated timing values.
		TimingTable timeScheduler = super.element.context.timeScheduler;
		// The life cycle is chosen by the context's own elementKey and lifeCycleIndex.
		// createDeleteMapping and createInsertMediaMapping select it the same way.
		LifeCycle lifeCycle = (LifeCycle)timeScheduler.getLifeCycles(context.elementKey).elementAt(context.lifeCycleIndex);
		TimeValue start = null;
		TimeValue finish = null;
		Vector lifeCycles = lifeCycle.intervals;
		// repeatIndex 0 begins at observedBegin; repeatIndex n begins at repeatTimes[n-1]. So
		// repeatIndex 2 uses repeatTimes element 1. The end in every case is the interval's
		// endBound().
		if (lifeCycles.size() > 0) {
			ActiveInterval interval = (ActiveInterval)lifeCycles.elementAt(context.intervalIndex);
			int stepIndex = context.repeatIndex;
			if (stepIndex == 0) {
				start = interval.observedBegin;
			}
			else {
				start = (TimeValue)interval.repeatTimes.elementAt(stepIndex-1);
			}
			finish = interval.endBound();
		}
		else {
			// For sample timing the begin is the previous sample, and finish is the end sample
			// with that begin subtracted.
			SampleTiming sample = timeScheduler.getSampleTiming(super.element.key);
			start = sample.getPrevSample();
			finish = sample.getEndSample().subtract(start);
		}

		// Find referenced InsertNode in tree
		InsertNode insertNode = null;
		// With no nodeRef, the walk goes up from treeUse's parent to the nearest InsertNode. With
		// a nodeRef, the id must resolve to an InsertNode, or the result stays null.
		String nodeRef = treeUse.getNodeRef();
		if (nodeRef == null || nodeRef.equals("")) {
			TreeNode2 node = ((TreeNode2)treeUse).parent;
			while (node != null) {
				if (node instanceof InsertNode) {
					insertNode = (InsertNode)node;
					break;
				}
				node = node.parent;
			}
		}
		else {
			Object node = ((XmtElement)treeUse).idMap.get(nodeRef);
			if (node instanceof InsertNode) {
				insertNode = (InsertNode)node;
			}
		}
		
		// No referenced insert node found?
		if (insertNode == null) {
			// Fails before any node is created, so nothing is left half-built in the tree.
			MessageFormat format = new MessageFormat(messages.getString("c"));
			StringBuffer id = new StringBuffer();
			id.append(element.element.getNodeName());
			String attributeValue = element.elementId;
			if (attributeValue != null && !attributeValue.equals("")) {
				id.append(" ").append("id").append("=\"").append(element.elementId).append("\"");
			}
			Object[] substArray = {id};
			String message = format.format(substArray);
			log(3, 0, message, element.element);
			element.dispose();
			return false;
		}
		
		// Access insert name
		String insertName = insertNode.nodeRef(lifeCycle.parentId);

		// Generate scene graph delta
		Element par = doc.createElement("par");
		treeUse.addChild(par);
		par.setAttribute("begin", TimeFormatter.format(start.value));
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", insertName);
		par.appendChild(insert);
		
		// Generte ordered group for media display and interaction
		Element orderedGroupGroup = doc.createElement("OrderedGroup");
		// createDeleteMapping deletes the node named groupName(context), so this name must come
		// out the same for the same context in both methods.
		String groupName = treeUse.groupName(context);
		orderedGroupGroup.setAttribute("DEF", groupName);
		elementsByName.put(groupName, orderedGroupGroup);
		insert.appendChild(orderedGroupGroup);
		Element children = doc.createElement("children");
		orderedGroupGroup.appendChild(children);
		
		// Generate dynamic control switch
		Element switchElement = doc.createElement("Switch");
		String switchName = treeUse.switchName(context);
		switchElement.setAttribute("DEF", switchName);
		// whichChoice "0" selects the first choice, the Transform2D branch.
		switchElement.setAttribute("whichChoice", "0");
		elementsByName.put(switchName, switchElement);
		children.appendChild(switchElement);
		Element choice = doc.createElement("choice");
		switchElement.appendChild(choice);
		
		// Generate transform for ordered group
		Element transformElement = doc.createElement("Transform2D");
		String transformName = treeUse.transformName(context);
		transformElement.setAttribute("DEF", transformName);
		elementsByName.put(transformName, transformElement);
		choice.appendChild(transformElement);
		children = doc.createElement("children");
		transformElement.appendChild(children);
		
		// Generate touch sensor
		Element touchSensor = doc.createElement("TouchSensor");
		String touchSensorName = treeUse.sensorName(context);
		touchSensor.setAttribute("DEF", touchSensorName);
		// The touch sensor is created disabled.
		touchSensor.setAttribute("enabled", "false");
		elementsByName.put(touchSensorName, touchSensor);
		children.appendChild(touchSensor);
		
		// Generate anchor as parent of touch sensor?
		XmtElement parent = (XmtElement)((TreeNode2)treeUse).parent;
		if (parent != null && (parent instanceof LinkTarget)) {
			String anchorRef = ((LinkTarget)parent).getHref();
			if (anchorRef != null && !anchorRef.equals("")) {
				Element anchor = doc.createElement("Anchor");
				anchor.setAttribute("url", anchorRef);
				children.appendChild(anchor);
				// After an Anchor, children points inside it, so the visibility switch below is
				// nested in the anchor. Otherwise it sits beside the touch sensor.
				children = doc.createElement("children");
				anchor.appendChild(children);
			}
		}
		
		// Generate visibility control
		Element visibilitySwitch = doc.createElement("Switch");
		String visibilitySwitchName = treeUse.choiceSwitchName(context);
		visibilitySwitch.setAttribute("DEF", visibilitySwitchName);
		visibilitySwitch.setAttribute("whichChoice", "0");
		elementsByName.put(visibilitySwitchName, visibilitySwitch);
		children.appendChild(visibilitySwitch);
		choice = doc.createElement("choice");
		visibilitySwitch.appendChild(choice);
		
		// Generate ordered group for visual representation
		Element orderedGroup = doc.createElement("OrderedGroup");
		String orderedGroupName = treeUse.orderedGroupName(context);
		orderedGroup.setAttribute("DEF", orderedGroupName);
		elementsByName.put(orderedGroupName, orderedGroup);
		choice.appendChild(orderedGroup);
		children = doc.createElement("children");
		orderedGroup.appendChild(children);
		
		// Generate visual children
		treeUse.appendGroup(orderedGroup, context);
		
		// Generate runtime insert group
		Element insertGroupGroup = doc.createElement("OrderedGroup");
		// This insert group's DEF name is the atNode target used later by createEventDeleteMapping
		// and by the runtime Insert elements in createInsertMediaMapping.
		String insertGroupName = treeUse.insertName(context);
		insertGroupGroup.setAttribute("DEF", insertGroupName);
		elementsByName.put(insertGroupName, insertGroupGroup);
		children.appendChild(insertGroupGroup);
		children = doc.createElement("children");
		insertGroupGroup.appendChild(children);
		
		// Generate media mapping
		createInsertMediaMapping(children, insertGroupName, context, par, finish);
		
		// Ordered?
		if (insertNode.isOrdered()) {
			Element insert2 = doc.createElement("Insert");
			insert2.setAttribute("atNode", insertName);
			insert2.setAttribute("atField", "order");
			insert2.setAttribute("position", "END");
			insert2.setAttribute("value", "-1");
			par.appendChild(insert2);
		}
		
		// Success
		return true;
	}

	/**
	 * Generate delete mappings.
	 *
	 * @param context A ConvertContext holding the delete event.
	 * @return A boolean status value.  True indicates successful mapping.
	 * and False indicates not successful.
	 */		
	public boolean createDeleteMapping(ConvertContext context) {
		
		// Trace
		if (traceEnabled)
			log(1, 0, "UseMediaGroupElement.createDeleteMapping() - entered");

		// Access time scheduler, life cycle, and finish value
		TimingTable timeScheduler = super.element.context.timeScheduler;
		// The life cycle is selected exactly as in createInsertMapping.
		LifeCycle lifeCycle = (LifeCycle)timeScheduler.getLifeCycles(context.elementKey).elementAt(context.lifeCycleIndex);
		TimeValue finish = null;
		Vector lifeCycles = lifeCycle.intervals;
		if (lifeCycles.size() > 0) {
			ActiveInterval interval = (ActiveInterval)lifeCycles.elementAt(context.intervalIndex);
			int stepIndex = context.repeatIndex;
			// The last context of an interval ends at fillEndTime; earlier ones end at
			// repeatTimes[repeatIndex]. With three contexts, repeatIndex 0 ends at repeatTimes[0],
			// which is where repeatIndex 1 begins in createInsertMapping.
			if (interval.elasIds.size()-1 == stepIndex) {
				finish = interval.fillEndTime;
			}
			else {
				finish = (TimeValue)interval.repeatTimes.elementAt(stepIndex);
			}
		}
		else {
			// Event-driven delete nodes are generated here, before the type-9 check, so they exist
			// even when no timed delete follows.
			SampleTiming sample = timeScheduler.getSampleTiming(super.element.key);
			finish = sample.getEndSample();

			// Generate event media mapping
			if (!createEventDeleteMapping(context)) return false;
		}
		// A finish of type 9 adds no Delete par and still counts as success.
		if (finish.type == 9) {
			
			// Trace
			if (traceEnabled)
				log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting Media never deleted from scene success=true");

			return true;
		}

		// Access document
		Document doc = super.element.document;

		// Find referenced InsertNode in tree
		InsertNode insertNode = null;
		// The insert node is looked up the same way as in createInsertMapping, but starting from
		// element's parent and element's idMap.
		String nodeRef = treeUse.getNodeRef();
		if (nodeRef == null || nodeRef.equals("")) {
			TreeNode2 node = ((TreeNode2)element).parent;
			while (node != null) {
				if (node instanceof InsertNode) {
					insertNode = (InsertNode)node;
					break;
				}
				node = node.parent;
			}
		}
		else {
			Object node = element.idMap.get(nodeRef);
			if (node instanceof InsertNode) {
				insertNode = (InsertNode)node;
			}
		}
		
		// No referenced insert node found?
		if (insertNode == null) {
			MessageFormat format = new MessageFormat(messages.getString("c"));
			StringBuffer id = new StringBuffer();
			id.append(element.element.getNodeName());
			String attributeValue = element.elementId;
			if (attributeValue != null && !attributeValue.equals("")) {
				id.append(" ").append("id").append("=\"").append(element.elementId).append("\"");
			}
			Object[] substArray = {id};
			String message = format.format(substArray);
			log(3, 0, message, element.element);
			element.dispose();
			
			// Trace
			if (traceEnabled)
				log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting success=false");

			return false;
		}
		
		// Access insert name
		String insertName = insertNode.nodeRef(lifeCycle.parentId);
		
		// Find name to delete
		String deleteName = treeUse.groupName(context);
		
		// Generate delta
		Element par = doc.createElement("par");
		// The delete par is scheduled at finish.value.
		par.setAttribute("begin", TimeFormatter.format(finish.value));
		treeUse.addChild(par);
		Element delete = doc.createElement("Delete");
		delete.setAttribute("atNode", deleteName);
		par.appendChild(delete);
		
		// Ordered?
		if (insertNode.isOrdered()) {
			Element delete2 = doc.createElement("Delete");
			delete2.setAttribute("atNode", insertName);
			delete2.setAttribute("atField", "order");
			par.appendChild(delete2);
			delete2.setAttribute("position", String.valueOf(insertNode.orderPosition(context)));
		}
		
		// Trace
		if (traceEnabled)
			log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting success=true");

		// Success
		return true;
	}

	/**
	 * Generate delete mappings for event bound timing.
	 *
	 * @param context A ConvertContext holding the delete event.
	 * @return A boolean true indicates success.
	 */
	public boolean createEventDeleteMapping(ConvertContext context) {
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createEventDeleteMapping() - entered");
		
		// Access document and element map
		Document doc = super.element.document;
		Hashtable elementsByName = super.element.elementsByName;

		// Access sample timing
		SampleTiming sample = super.element.context.timeScheduler.getSampleTiming(super.element.key);
		// prev holds the end sample, not the previous sample; start holds the previous sample.
		TimeValue prev = null;
		TimeValue start = sample.getPrevSample();
		prev = sample.getEndSample();
		TimeValue sibling = sample.sibling;
		
		// Nothing to do for a last sample that is also first or whose
		// sibling is of another type
		if ((sample.isLast() && (sample.isFirst() || sibling.type != 1))) {
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.createEventDeleteMapping() - exiting no end events "+" success=true");
			
			return true;
		}
		
		// Generate delta
		Element par = doc.createElement("par");
		// The par starts at the previous sample's time and is added to element, not treeUse.
		par.setAttribute("begin", TimeFormatter.format(start.value));
		element.addChild(par);
		Element insert = doc.createElement("Insert");
		String insertName = treeUse.insertName(context);
		// Inserts into the runtime insert group that createInsertMapping DEF'd under the same
		// insertName(context).
		insert.setAttribute("atNode", insertName);
		par.appendChild(insert);

		// Generate temporal trigger
		Element conditional = doc.createElement("Conditional");
		String timerConditionalName = treeUse.eventConditionName(context);
		conditional.setAttribute("DEF", timerConditionalName);
		elementsByName.put(timerConditionalName, conditional);
		insert.appendChild(conditional);
		Element buffer = doc.createElement("buffer");
		conditional.appendChild(buffer);
		Element deleteSwitch = doc.createElement("Delete");
		deleteSwitch.setAttribute("atNode", treeUse.switchName(context));
		buffer.appendChild(deleteSwitch);
		
		// Generate mapping for end event
		if (!sample.isFirst() && (sibling.type == 1)) {
			Vector children = sample.prev.children();
			TimeValue endPrev = (TimeValue)children.elementAt(2);
			TimeValue associated = endPrev.relativeTo(sibling);
			boolean success =
				MediaElementMapping.createEndEventDeleteMapping(
					element,
					insertName,
					start,
					prev,
					insert,
					timerConditionalName,
					associated);
			if (!success) {
				
				// Trace
				if (traceEnabled) log(1, 0, "UseMediaGroupElement.createEventDeleteMapping() - exiting success="+success);
				
				return success;
			}
		}
		
		// Generate mapping for end time value
		if (!sample.isLast()) {
			// For a non-last sample, next's third child is the end event; its three-child shape
			// was checked in doTimingMapping. Both end mappings can be generated for one sample.
			TimeValue end = (TimeValue)sample.next.children().elementAt(2);
			boolean success =
				MediaElementMapping.createEndEventDeleteMapping(
					element,
					insertName,
					start,
					prev,
					insert,
					timerConditionalName,
					end);
			if (!success) {
				
				// Trace
				if (traceEnabled) log(1, 0, "UseMediaGroupElement.createEventDeleteMapping() - exiting success="+success);
				
				return success;
			}
		}
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createEventDeleteMapping() - exiting success=true");
		
		// Success
		return true;
	}

	/**
	 * Build event mappings.
	 */
	private boolean createInsertMediaMapping(Element parent, String insertName, ConvertContext context, Element par, TimeValue finish) {
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - entered");
		
		TimingTable timeScheduler =
			super.element.context.timeScheduler;
		LifeCycle lifeCycle =
			(LifeCycle)timeScheduler.getLifeCycles(context.elementKey).
				elementAt(
					context.lifeCycleIndex);
		Vector life = lifeCycle.intervals;
		// Resolved timing needs only a USE reference to the target group, plus transition nodes
		// appended to par.
		if (life.size() > 0) {
			boolean success = appendOrderedGroup(parent, context);
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - resolved timing exiting success="+success);
			
			// Append mapping to ordered group
			if (success) appendMappingNodes(context, finish, par);
			
			return success;
		}
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - event timing");
		
		// Access sample
		SampleTiming sample = timeScheduler.getSampleTiming(super.element.key);

		// First sample in time line?
		if (sample.isFirst()) {
			boolean success = appendOrderedGroup(parent, context);
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - resolved begin for event timing exiting success="+success);
			
			// Append mapping to ordered group
			if (success) appendMappingNodes(context, finish, par);
			
			return success;
		}
		
		// Access time begin time
		TimeValue begin = (TimeValue)sample.prev.children().elementAt(2);
		
		// Access document and elements
		Document doc = super.element.document;
		Hashtable elementsByName = super.element.elementsByName;
		
		// Generate runtime trigger
		Element insertConditional = doc.createElement("Conditional");
		String insertConditionalName = treeUse.mediaConditionName(context);
		insertConditional.setAttribute("DEF", insertConditionalName);
		elementsByName.put(insertConditionalName, insertConditional);
		parent.appendChild(insertConditional);
		Node buffer = insertConditional.appendChild(doc.createElement("buffer"));
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", insertName);
		buffer.appendChild(insert);
		boolean success = appendOrderedGroup(insert, context);
		if (!success) {
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success="+success);
			
			return success; 
		}
		
		// Append mapping to ordered group
		appendMappingNodes(context, finish, buffer);
		Element delete = doc.createElement("Delete");
		delete.setAttribute("atNode", insertConditionalName);
		buffer.appendChild(delete);
		
		// Delta time code drive interval
		Element timeConditional;
		long beginTime = begin.value;
		String timeConditionalName = treeUse.timeConditionName(context);
		// A positive begin adds a second conditional. Its buffer inserts a TimeSensor whose
		// cycleInterval is the begin time, routes its isActive to reverseActivate on the insert
		// conditional, and deletes this time conditional. When begin.value is 0 or less there is
		// no timer.
		if (beginTime > 0) {
			timeConditional = doc.createElement("Conditional");
			timeConditional.setAttribute("DEF", timeConditionalName);
			elementsByName.put(timeConditionalName, timeConditional);
			parent.appendChild(timeConditional);
			Node timeBuffer = timeConditional.appendChild(doc.createElement("buffer"));
			Element timeInsert = doc.createElement("Insert");
			timeInsert.setAttribute("atNode", insertName);
			timeBuffer.appendChild(timeInsert);
			
			// Generate time sensor
			Element timeSensor = doc.createElement("TimeSensor");
			String timeSensorName = treeUse.timeSensorName(context);
			timeSensor.setAttribute("DEF", timeSensorName);
			timeSensor.setAttribute("cycleInterval", TimeFormatter.format(beginTime));
			elementsByName.put(timeSensorName, timeSensor);
			timeInsert.appendChild(timeSensor);
			
			// Generate route from time sensor to time conditional
			Element fromTimeRoute = doc.createElement("ROUTE");
			fromTimeRoute.setAttribute("fromField", "isActive");
			fromTimeRoute.setAttribute("fromNode", timeSensorName);
			fromTimeRoute.setAttribute("toField", "reverseActivate");
			fromTimeRoute.setAttribute("toNode", insertConditionalName);
			timeInsert.appendChild(fromTimeRoute);
			
			// Remove time sensor when complete
			Element timeDelete = doc.createElement("Delete");
			timeDelete.setAttribute("atNode", timeConditionalName);
			timeBuffer.appendChild(timeDelete);
		}
		
		// Bind activation send/receive pattern
		Element valuator = doc.createElement("Valuator");
		// This name comes from IdGenerator, not from treeUse like the other DEF names.
		String valuatorName = IdGenerator.nextId(13);
		valuator.setAttribute("DEF", valuatorName);
		elementsByName.put(valuatorName, valuator);
		valuator.setAttribute("Factor1", "0");
		valuator.setAttribute("Offset1", "1");
		parent.appendChild(valuator);
		
		// Begin bind time line
		Element bindPar = doc.createElement("par");
		TimeValue bindBegin = sample.getPrevSample();
		bindPar.setAttribute("begin", TimeFormatter.format(bindBegin.value));
		super.element.addHeadChild(bindPar);
		Element bind = doc.createElement("Insert");
		bindPar.appendChild(bind);
		Element key = doc.createElement("ROUTE");
		key.setAttribute("fromField", "outSFBool");
		key.setAttribute("fromNode", valuatorName);
		key.setAttribute("toField", "activate");
		// The route targets the insert conditional directly when there is no timer, and the time
		// conditional otherwise. With begin.value 0 it goes straight to the insert conditional.
		if (beginTime <= 0)
			key.setAttribute("toNode", insertConditionalName);
		else
			key.setAttribute("toNode", timeConditionalName);
		bind.appendChild(key);
		
		// Resolve with associated element
		String refName = begin.refId;
		ComposableElement associated = null;
		if (refName == null) {
			associated = (ComposableElement)super.element;
		}
		else {
			associated = (ComposableElement)super.element.idMap.get(refName);
		}
		TimeValue end = sample.getEndSample();
		// The sensor event mapping is given the valuator name, the bind begin and end samples, the
		// associated element and the begin event.
		success =
			MediaElementMapping.createSensorEventMapping(
				element,
				true,
				valuatorName,
				bindBegin,
				end,
				associated,
				begin,
				insertName);
		if (!success) {
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success="+success);
			
			return success;
		}
		
		// Trace
		if (traceEnabled) log(1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success=true");
		
		// Success
		return true;
	}

	/**
	 * Append ordered group to parent.
	 *
	 * @param parent An Element.
	 * @param context A ConvertContext.
	 * @return A boolean indicating success or failure.
	 */
	public boolean appendOrderedGroup(Element parent, ConvertContext context) {
		// The group is referenced through a USE of the target's DEF name rather than built again.
		// The method returns true in every case.
		Document doc = super.element.document;
		Element orderedGroup = doc.createElement("OrderedGroup");
		String useValue = treeUse.target.getDefName();
		orderedGroup.setAttribute("USE", useValue);
		parent.appendChild(orderedGroup);
		return true;
	}

	/**
	 * Initialize with the use element converted by this mapper.
	 *
	 * @param converter A Xmto2XmtaConverter.
	 * @param element An XmtElement identifying the use node.
	 */	
	public void init(Xmto2XmtaConverter converter, XmtElement element)
		throws Exception {
			
			// Invoke base class initializer
			super.init(converter, element);
			
			// ConvertElement must be an instance of use
			if (!(element instanceof UseElement)) {
				
				// Trace
				if (traceEnabled) log(1, 0, "UseMediaGroupElement.init() - element="+element+" is not an instance of use");
				
				// Raise exception
				throw new Exception("");
			}
			// treeUse is set only after the base init and the type check succeed. Any other
			// element type throws an Exception with an empty message and leaves treeUse null.
			treeUse = (UseElement)element;
			
			// Trace
			if (traceEnabled) log(1, 0, "UseMediaGroupElement.init() - treeUse_ ="+treeUse);
			
			return;
			
		}

	/**
	 * The node passed as par may be a par element or a conditional's buffer.
	 */
	private void appendMappingNodes(ConvertContext context, TimeValue finish, Node par) {
			
		// Access transition mapper
		TransitionMapper transitionMapper = ((XmtElement)treeUse).context.transitionMapper;
		// With no transition mapper, or a null result, nothing is appended. Otherwise the nodes
		// are appended in array order.
		if (transitionMapper == null) return;
		
		// Map transitions and append to par
		Node[] nodes = transitionMapper.mapTransitions(
			treeUse,
			context,
			finish);
		if (nodes == null) return;
		int size = nodes.length;
		for (int i = 0; i < size; i++) par.appendChild(nodes[i]);
	}

	/**
	 * Return String representation of this object.
	 *
	 * @return A String
	 */	
	public java.lang.String toString() {
		// Wraps the base class string between UseMediaGroupElement start and end markers.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<UseMediaGroupElement>");
		buffer.append(super.toString());
		buffer.append("</UseMediaGroupElement>");
		return buffer.toString();
	}

}
