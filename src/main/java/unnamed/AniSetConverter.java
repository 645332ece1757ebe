/*
 * Converts one set-animation element into timed scene commands built in the element's output
 * document: par blocks with begin times holding Insert, Replace, Delete and ROUTE commands,
 * Valuator nodes and self-deleting Conditional nodes. init must bind the AniSetTree first.
 * applyMapping then runs doTimingMapping, which checks the timing values that the shared
 * TimingTable holds for each lifecycle and hands every step's ConvertContext to
 * createInsertMapping. A step with a fixed begin gets a head par that replaces the target field
 * with the value in force at that time. A step that begins on a later sample is wired through
 * createInsertEventMapping to sensor events instead. Any failed check logs the localized "h"
 * message, disposes the element and stops with false.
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

public class AniSetConverter extends IdentifiedMapper {
	/**
	 * Static switch for every diagnostic log call in this class; while it is false no debug output
	 * is produced and the mapping itself is unchanged.
	 */
	private static boolean debug = false;

	/**
	 * The set element being converted. It is null until init succeeds, and getSetId and every
	 * mapping method dereference it, so init must run before applyMapping.
	 */
	private AniSetTree treeSet = null;

	/**
	 * Loaded once per instance for the default locale. Its "h" entry is the message pattern used
	 * when a conversion fails, formatted with the element description as its single argument.
	 */
	private ResourceBundle bundle =
		ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Always returns true and never reads ctx, so the isMappable checks in doTimingMapping never
     * end its loops.
     */
    private boolean isMappable(ConvertContext ctx) {
    	return true;
    }

	/**
	 * Handles a step whose start is a later sample rather than a fixed time. It reads this
	 * element's sample window, finds the target's timing ancestor and the sensor named by the
	 * sample, and fails with the "h" message if any of them cannot be placed. Otherwise it builds
	 * an Insert of an OrderedGroup holding four Valuators and a Conditional, plus head commands
	 * and sensor mappings. It returns false as soon as a helper fails, and elements already added
	 * to the document stay there.
	 */
	private boolean createInsertEventMapping(ConvertContext ctx) {
		TimingTable timeScheduler = this.element.context.timeScheduler;

		Document xmtaDoc = this.element.document;
		Hashtable idMap = this.element.elementsByName;

		SampleTiming sampleTiming =
			timeScheduler.getSampleTiming(this.element.key);
		TimeValue sampleBegin = sampleTiming.getPrevSample();
		TimeValue sampleEnd = sampleTiming.getEndSample();
		// The third child of prev is the sampling event. doTimingMapping requires a non-first
		// sample's prev to have exactly three children, so this index is inside the vector once
		// that check has passed.
		TimeValue sampleRoot = (TimeValue)
			sampleTiming.prev.children().elementAt(2);

		// find earliest "parent" node
		// find first lifecycle that ends after sampleBegin
		TimingElement element = null;
		ConvertContext elementCtx = null;
		TimeValue elementBegin = null;
		// The walk starts at the target itself, so a target that is a TimingElement counts as its
		// own timing ancestor.
		AnimationNode tnode = treeSet.target;
		TreeNode2 parent = (TreeNode2) tnode;
		while (parent != null)
			if (parent instanceof TimingElement)
				break;
			else
				parent = parent.parent;
		// With no timing ancestor, the element counts as beginning at TimeValue(1, 0L). If there
		// is an ancestor but none of its lifecycles ends after sampleBegin, elementBegin stays
		// null and the null check below fails the mapping.
		if (parent != null) {
			element = (TimingElement) parent;

			// Lifecycles are scanned in stored order, and the first interval whose fill end lies
			// after sampleBegin is kept. The inner break only leaves the interval loop; the
			// elementCtx test at the bottom then leaves the lifecycle loop.
			Enumeration et = timeScheduler.getLifeCycles(element.key).elements();
			while (et.hasMoreElements()) {
				LifeCycle lifeCycle = (LifeCycle) et.nextElement();
				if (lifeCycle.intervals.size() > 0) {
					Enumeration ei = lifeCycle.intervals.elements();
					while (ei.hasMoreElements()) {
						ActiveInterval interval = (ActiveInterval) ei.nextElement();
						if (interval.fillEndTime.isAfter(sampleBegin)) {
							elementCtx = (ConvertContext) interval.elasIds.firstElement();
							elementBegin = interval.observedBegin;
							break;
						}
					}
				}
				else {
					// A lifecycle without intervals is driven by samples. It matches when the
					// ancestor's own sample window ends after sampleBegin, and its begin is that
					// sample's previous sample.
					SampleTiming st = timeScheduler.getSampleTiming(element.key);
					if (st.getEndSample().isAfter(sampleBegin)) {
						elementCtx = st.startMarker;
						elementBegin = st.getPrevSample();
					}
				}
				if (elementCtx != null)
					break;
			}
		}
		else
			elementBegin = new TimeValue(1, 0L);

		// find sensor node
		ComposableElement sensor = null;
		// Only a type 4 event with one of these six subtypes can name a sensor, the same set that
		// doTimingMapping accepts. Any other root leaves sensor null, and the mapping fails below.
		if (sampleRoot != null && sampleRoot.type == 4) {
			switch (sampleRoot.subtype) {
				case 0:
				case 3:
				case 4:
				case 11:
				case 15:
				case 16:
					String name = sampleRoot.refId;
					Object ref = this.element.idMap.get(name);
					// A null or empty refId makes this element the sensor. An object found in
					// idMap becomes the sensor only if it is a TimingElement.
					if (name == null || name.equals(""))
						ref = this.element;
					else
						ref = this.element.idMap.get(name);
					if (ref instanceof ComposableElement)
						if (ref instanceof TimingElement)
							sensor = (ComposableElement) ref;
					break;
				default:
					break;
			}
		}

		// find earliest lifecycle ending after sampleBegin
		ConvertContext sensorCtx = null;
		TimeValue sensorBegin = null;
		if (sensor != null) {
			// The same first-match search as for the ancestor, run on the sensor's lifecycles.
			// sensorBegin later takes part in the outer par's begin.
			Enumeration et = timeScheduler.getLifeCycles(((TimingElement) sensor).key).elements();
			while (et.hasMoreElements()) {
				LifeCycle lifeCycle = (LifeCycle) et.nextElement();
				if (lifeCycle.intervals.size() > 0) {
					Enumeration ei = lifeCycle.intervals.elements();
					while (ei.hasMoreElements()) {
						ActiveInterval interval = (ActiveInterval) ei.nextElement();
						if (interval.fillEndTime.isAfter(sampleBegin)) {
							sensorCtx = (ConvertContext) interval.elasIds.firstElement();
							sensorBegin = interval.observedBegin;
							break;
						}
					}
				}
				else {
					SampleTiming sampleTiming2 =
						timeScheduler.getSampleTiming(
							((TimingElement) sensor).key);
					if (sampleTiming2.getEndSample().isAfter(sampleBegin)) {
						sensorCtx = sampleTiming2.startMarker;
						sensorBegin = sampleTiming2.getPrevSample();
					}
				}
				if (sensorCtx != null)
					break;
			}
		}

		// Any missing value ends the conversion of this element. The message is logged at level 3
		// against the source node, and the element is disposed so that nothing further is built
		// for it.
		if (tnode == null
			|| elementBegin == null
			|| sensor == null
			|| sensorCtx == null
			|| sensorBegin == null
			|| sampleBegin == null
			|| sampleEnd == null) {
			// The description is the node name plus the id when one is set. For example, node set
			// with id a1 gives set id="a1".
			Format form = new MessageFormat(bundle.getString("h"));
			StringBuffer sb = new StringBuffer();
			sb.append(this.element.element.getNodeName());
			String id = this.element.elementId;
			if (id != null && !id.equals("")) {
				sb
					.append(" ")
					.append("id")
					.append("=\"")
					.append(id)
					.append("\"");
			}
			log(
				3,
				0,
				form.format(new Object[] { sb }),
				this.element.element);
			this.element.dispose();

			if (debug)
				log(1, 0,
					"AniSet.createInsertEventMapping() - exiting success=false");
			return false;
		}

		// create parallel structure in xmta
		Element par = xmtaDoc.createElement("par"); // Element parY
		// The outer par begins at the earliest of the three begins. For example, sampleBegin 5,
		// elementBegin 3 and sensorBegin 4 give a begin of 3, so the group is in place before any
		// of them can fire.
		TimeValue begin = sampleBegin;
		if (begin.isAfter(elementBegin))
			begin = elementBegin;
		if (begin.isAfter(sensorBegin))
			begin = sensorBegin;
		par.setAttribute("begin", TimeFormatter.format(begin.value));
		this.element.addChild(par);

		Element insert = xmtaDoc.createElement("Insert"); // Element insertB
		// The group is inserted at the node named by getId(). Its DEF name from nameFor(ctx) is
		// put into idMap, so later lookups by name find the new group.
		insert.setAttribute("atNode", getId());
		par.appendChild(insert);

		Element group = xmtaDoc.createElement("OrderedGroup"); // Element orderedGroupC
		String nodeName = treeSet.nameFor(ctx);
		group.setAttribute("DEF", nodeName);
		idMap.put(nodeName, group);
		insert.appendChild(group); // orderedGroupC to insertB

		Element children = xmtaDoc.createElement("children"); // Element childrenD
		group.appendChild(children); // childrenD to orderedGroupC

		// Each Valuator gets a fresh id from IdGenerator.nextId(13), with "_" and the element id
		// appended when the element has an id. Factor1 0 and Offset1 1 make every output
		// 0*input+1, so writing any value to inSFInt32 sends true on outSFBool.
		String[] valuatorE = new String[4]; // nodeNameValuatorE
		int i = 0;
		String idSuffix = this.element.elementId;
		String suffix = null;
		if (idSuffix != null && ! idSuffix.equals(""))
			suffix = new StringBuffer("_").append(idSuffix).toString();
		while (i < valuatorE.length) {
			valuatorE[i] = IdGenerator.nextId(13);
			if (suffix != null)
				valuatorE[i] = new StringBuffer(String.valueOf(valuatorE[i])).append(suffix).toString();
			Element valuator = xmtaDoc.createElement("Valuator"); // Element valuatorE
			valuator.setAttribute("DEF", valuatorE[i]);
			valuator.setAttribute("Factor1", "0");
			valuator.setAttribute("Offset1", "1");
			idMap.put(valuatorE[i], valuator);
			children.appendChild(valuator); // valuatorE0-1-2-3 to childrenD as valuatorE
			i++;
		}
		// How the four are wired: vmbool's outSFBool activates the Conditional below, and that
		// Conditional inserts a route from vpbool to vpfield. The head par at sampleBegin adds a
		// route from velement to vpbool, and velement is written both there and by the
		// Conditional.
		String velement = valuatorE[0]; // valuatorElement
		String vpbool = valuatorE[1]; // valuatorPreBool
		String vpfield = valuatorE[2]; // valuatorPreField
		String vmbool = valuatorE[3]; // valuatorMainBool

		// When activated, this Conditional's buffer runs its commands in order. It inserts the
		// vpbool to vpfield route, writes 1 to velement, and finally deletes the Conditional
		// itself, so it acts only once.
		Element cond = xmtaDoc.createElement("Conditional"); // Element condE
		String conditionalID = IdGenerator.nextId(12);
		if (suffix != null)
			conditionalID = new StringBuffer(String.valueOf(conditionalID)).append(suffix).toString();
		cond.setAttribute("DEF", conditionalID);
		idMap.put(conditionalID, cond);
		children.appendChild(cond);

		Node buffer = cond.appendChild(xmtaDoc.createElement("buffer")); // Element bufferF

		Element insert2 = xmtaDoc.createElement("Insert"); // Element insertF
		buffer.appendChild(insert2);

		Element route = xmtaDoc.createElement("ROUTE"); // Element route2G
		route.setAttribute("fromNode", vpbool);
		route.setAttribute("fromField", "outSFBool");
		route.setAttribute("toNode", vpfield);
		route.setAttribute("toField", "inSFBool");
		insert2.appendChild(route);

		// Creates a sensor event mapping for each part of the sensor's timeline that overlaps the
		// sample window. A false result abandons the mapping and leaves the partial structure in
		// the document.
		if (!createInsertEventMappingSensorRoutes(insert2, nodeName, velement,
				sampleRoot, sampleBegin, sampleEnd, sensor)) {
			if (debug)
				log(1, 0,
					"AniSet.createInsertEventMapping() - exiting success=" + false);
			return false;
		}

		Element replace = xmtaDoc.createElement("Replace"); // Element replaceH
		replace.setAttribute("atNode", velement);
		replace.setAttribute("atField", "inSFInt32");
		replace.setAttribute("value", "1");
		buffer.appendChild(replace); // replaceH to bufferF

		Element delete = xmtaDoc.createElement("Delete"); // Element delete
		delete.setAttribute("atNode", conditionalID);
		buffer.appendChild(delete);

		Element route2 = xmtaDoc.createElement("ROUTE"); // Element route1
		route2.setAttribute("fromNode", vmbool);
		route2.setAttribute("fromField", "outSFBool");
		route2.setAttribute("toNode", conditionalID);
		route2.setAttribute("toField", "activate");
		// This route sits in the outer Insert, so it exists from the outer par's begin and the
		// Conditional can already react to the first vmbool event.
		insert.appendChild(route2); // route1 to insertB

		// The head par at sampleBegin adds the velement to vpbool route and writes velement once.
		// Both take effect at the sample's own begin, which may come later than the outer par.
		Element par2 = xmtaDoc.createElement("par"); // Element par2I
		par2.setAttribute("begin", TimeFormatter.format(sampleBegin.value));
		this.element.addHeadChild(par2);

		Node insert3 = xmtaDoc.createElement("Insert"); // Element insertJ
		par2.appendChild(insert3); // insertJ to par2I

		Element route3 = xmtaDoc.createElement("ROUTE"); // Element route3K
		route3.setAttribute("fromNode", velement);
		route3.setAttribute("fromField", "outSFBool");
		route3.setAttribute("toNode", vpbool);
		route3.setAttribute("toField", "inSFBool");
		insert3.appendChild(route3); // route3K to insertJ

		Element replace2 = xmtaDoc.createElement("Replace"); // Element replace2L
		replace2.setAttribute("atNode", velement);
		replace2.setAttribute("atField", "inSFInt32");
		replace2.setAttribute("value", "1");
		par2.appendChild(replace2); // replace2L to par2I

		// Links the sample's sensor event to vmbool over the whole sample window. Here the second
		// argument is true, while the calls for sensor and target steps pass false.
		if (!MediaElementMapping.createSensorEventMapping(
			this.element,
			true,
			vmbool,
			sampleBegin,
			sampleEnd,
			sensor,
			sampleRoot,
			nodeName)) {
			if (debug)
				log(1, 0,
					"AniSet.createInsertEventMapping() - exiting success=" + false);
			return false;
		}

		// map the target's values onto the inserted group
		if (!createInsertEventMappingTarget(insert, children, nodeName,
			velement, vpfield, sampleBegin, sampleEnd, tnode, element)) {
			if (debug)
				log(1, 0,
					"AniSet.createInsertEventMapping() - exiting success=" + false);
			return false;
		}

		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMapping() - exiting success=true");
		return true;

	}

	/**
	 * Maps the sensor's events onto velement for each part of the sensor's timeline that overlaps
	 * sampleBegin..sampleEnd. Sample lifecycles use the sensor's own sample window, and interval
	 * lifecycles are split into steps. The first interval or step that starts after sampleEnd
	 * returns true at once, so later intervals and lifecycles are not looked at.
	 */
	private boolean createInsertEventMappingSensorRoutes(Element insert2, String nodeName,
		String velement, TimeValue sampleRoot, TimeValue sampleBegin, TimeValue sampleEnd,
		ComposableElement sensor) {
		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMappingSensorRoutes() - entered");

		// Lifecycles and sample timings are looked up by a TimingElement key, so a sensor of any
		// other kind ends with false.
		if (! (sensor instanceof TimingElement)) {
			if (debug)
			this.element.reportError(1, 0,
					"AniSet.createInsertEventMappingSensorRoutes() - exiting sensor not a TimingElement success=false");
			return false;
		}

		XmtElement se = (TimingElement) sensor;

		// sensor lifecycles
		TimingTable timeScheduler = this.element.context.timeScheduler;
		Enumeration et = timeScheduler.getLifeCycles(se.key).elements();
		while (et.hasMoreElements()) {

			LifeCycle lifeCycle = (LifeCycle) et.nextElement();

			if (lifeCycle.intervals.size() <= 0) {
				SampleTiming sampleTiming =
					timeScheduler.getSampleTiming(se.key);
				TimeValue begin = sampleTiming.getPrevSample();
				TimeValue end = sampleTiming.getEndSample();

				// This tests whether the sensor window and the sample window overlap. Example: a
				// sensor at 10..12 and a sample at 2..5 do not overlap, so this lifecycle is
				// skipped and the remaining lifecycles are still checked.
				if (begin.isAfter(sampleEnd)
					|| sampleBegin.isAfter(end)) {

					if (debug)
					this.element.reportError(1, 0,
						"AniSet.createInsertEventMappingSensorRoutes() - skipping lifecycle");
					continue;
				}

				// The mapping uses the sensor sample's own begin and end, not the part that
				// overlaps the sample window.
				if (!MediaElementMapping.createSensorEventMapping(
					se,
					false,
					velement,
					begin,
					end,
					sensor,
					sampleRoot,
					nodeName)) {
					if (debug)
					log(1, 0,
						"AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + false);
					return false;
				}
				continue;
			}

			Enumeration ei = lifeCycle.intervals.elements();
			while (ei.hasMoreElements()) {
				ActiveInterval interval = (ActiveInterval) ei.nextElement();

				if (interval.observedBegin.isAfter(sampleEnd)) {

					if (debug)
					this.element.reportError(1, 0,
						"AniSet.createInsertEventMappingSensorRoutes() - exiting success=true");
					return true;
				}

				// An interval whose fill ends at or before sampleBegin adds nothing. Its steps are
				// skipped, and the next interval is checked.
				if (interval.fillEndTime.isAfter(sampleBegin)) {
					Vector transitions = interval.elasIds;
					Enumeration et2 = interval.elasIds.elements();
					while (et2.hasMoreElements()) {
					ConvertContext ctx2 = (ConvertContext) et2.nextElement();
						// Step bounds come from the midpoints. Step 0 starts at interval.observedBegin,
						// and step k starts at midpoints[k-1]. The last step ends at interval.fillEndTime,
						// and any other step ends at midpoints[k]. Example: interval 0..10 with
						// midpoints [4, 7] and three transitions gives steps 0..4, 4..7 and 7..10.
						// This needs at least transitions.size()-1 midpoints.
						int index = ctx2.repeatIndex;
						TimeValue begin = null;
						if (index == 0)
							begin = interval.observedBegin;
						else
							begin = (TimeValue) interval.repeatTimes.elementAt(index - 1);

						TimeValue end = null;
						if (transitions.size() - 1 == index)
							end = interval.fillEndTime;
						else
							end = (TimeValue) interval.repeatTimes.elementAt(index);

						// A step is mapped when it starts no later than sampleEnd and ends after
						// sampleBegin. For example, with window 5..8 and steps 0..4, 4..7 and
						// 7..10, only 4..7 and 7..10 are mapped.
						if (begin.isAfter(sampleEnd)) {

							if (debug)
							this.element.reportError(1, 0,
								"AniSet.createInsertEventMappingSensorRoutes() - exiting success=true");
							return true;
						}

						if (end.isAfter(sampleBegin)) {
							if (!MediaElementMapping.createSensorEventMapping(
								se,
								false,
								velement,
								begin,
								end,
								sensor,
								sampleRoot,
								nodeName)) {
								if (debug)
								log(1, 0,
									"AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + false);
								return false;
							}
						}
					}
				}
			}
		}

		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMappingSensorRoutes() - exiting success=true");
		return true;
	}

	/**
	 * Adds one value event to the inserted group for each step of the target's timing ancestor
	 * that overlaps the sample window. par2 is the caller's outer Insert, and vmbool receives the
	 * caller's vpfield. Without a timing ancestor, a single event carries the target's current
	 * value from TimeValue(1, 0L).
	 */
	private boolean createInsertEventMappingTarget(Element par2, Element children,
		String nodeName, String velement, String vmbool, TimeValue sampleBegin,
		TimeValue sampleEnd, AnimationNode tnode, TimingElement element) {
		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMappingTarget() - entered");

		if (element == null) {
			String valueAt = tnode.getNodeKey(getSetId());

			if (!createInsertEventMappingTargetEvent(par2, children, nodeName, velement,
				vmbool, tnode, valueAt, new TimeValue(1, 0L), null)) {
					if (debug)
					log(1, 0,
					"AniSet.createInsertEventMappingTarget() - exiting " +
                    "success=" + false);
				return false;
			}

			if (debug)
				log(1, 0,
					"AniSet.createInsertEventMappingTarget() - exiting " +
                    "success=true");
			return true;
		}

		// target lifecycles
		TimingTable timeScheduler = this.element.context.timeScheduler;
		// Each lifecycle is handled in turn. Interval lifecycles are split into steps, and sample
		// lifecycles use the ancestor's sample window.
		Enumeration et = timeScheduler.getLifeCycles(element.key).elements();
		while (et.hasMoreElements()) {
			LifeCycle lifeCycle = (LifeCycle) et.nextElement();

			if (lifeCycle.intervals.size() > 0) {
				Enumeration ei = lifeCycle.intervals.elements();
				while (ei.hasMoreElements()) {
					ActiveInterval interval = (ActiveInterval) ei.nextElement();

					if (interval.observedBegin.isAfter(sampleEnd)) {
						if (debug)
						log(1, 0,
							"AniSet.createInsertEventMappingTarget() - exiting success=true");
						return true;
					}

					// Step bounds follow the same midpoint rule as in
					// createInsertEventMappingSensorRoutes. Each overlapping step adds an event
					// whose value is the target's key at that step and whose begin is the step's
					// start.
					if (interval.fillEndTime.isAfter(sampleBegin)) {
						Vector transitions = interval.elasIds;
						Enumeration et2 = interval.elasIds.elements();
						while (et2.hasMoreElements()) {
						ConvertContext ctx2 = (ConvertContext) et2.nextElement();
							int index = ctx2.repeatIndex;

							TimeValue begin = null;
							if (index == 0)
								begin = interval.observedBegin;
							else
								begin = (TimeValue) interval.repeatTimes.elementAt(index - 1);

							TimeValue end = null;
							if (transitions.size() - 1 == index)
								end = interval.fillEndTime;
							else
								end = (TimeValue) interval.repeatTimes.elementAt(index);

							if (begin.isAfter(sampleEnd)) { // finished with sample

								if (debug)
								log(1, 0,
									"AniSet.createInsertEventMappingTarget() - exiting success=true");
								return true;
							}

							if (end.isAfter(sampleBegin)) {
								String valueAt = tnode.getNodeKeyAt(getSetId(), ctx2);
								if (!createInsertEventMappingTargetEvent(
									par2,
									children,
									nodeName,
									velement,
									vmbool,
									tnode,
									valueAt,
									begin,
									null)) {
									if (debug)
									log(1, 0,
										"AniSet.createInsertEventMappingTarget() - exiting success=" + false);
									return false;
								}
							}
						}
					}
				}
				continue;
			}

			SampleTiming sampleTiming =
				timeScheduler.getSampleTiming(element.key);
			TimeValue begin = sampleTiming.getPrevSample();
			// A sample lifecycle counts only when the ancestor's sample overlaps the window. A
			// first sample is passed on as null, so its event is started by a par at a fixed time
			// instead of by a sensor.
			if (sampleTiming.getEndSample().isAfter(sampleBegin)
				&& begin.isBefore(sampleEnd)) {
				ConvertContext ctx2 = sampleTiming.startMarker;
				SampleTiming sampleTiming2 = sampleTiming;
				if (sampleTiming.isFirst())
					sampleTiming2 = null;
				String valueAt = tnode.getNodeKeyAt(getSetId(), ctx2);
				if (!createInsertEventMappingTargetEvent(
					par2,
					children,
					nodeName,
					velement,
					vmbool,
					tnode,
					valueAt,
					begin,
					sampleTiming2)) {
					if (debug)
					log(1, 0,
						"AniSet.createInsertEventMappingTarget() - exiting success=" + false);
					return false;
				}
			}
		}

		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMappingTarget() - exiting success=true");
		return true;
	}

	/**
	 * Builds the chain for one value. The first Conditional's buffer replaces the target field. A
	 * fresh Valuator, vmbool2, activates a second Conditional, which inserts a route from vmbool
	 * to the first Conditional, writes 1 to velement and deletes itself. The route from vmbool2 to
	 * the second Conditional goes into par2. vmbool2 fires either from a middle par at begin or
	 * from the sample's sensor, depending on sampleTiming.
	 */
	private boolean createInsertEventMappingTargetEvent(Element par2, Element children,
		String nodeName, String velement, String vmbool, AnimationNode tnode,
		String valueAt, TimeValue begin, SampleTiming sampleTiming) {
		if (debug)
			log(1, 0,
				"AniSet.createInsertEventMappingTargetEvent() - entered");

		Document xmtaDoc = this.element.document;

		String idSuffix = this.element.elementId;
		String suffix = null;
		if (idSuffix != null && ! idSuffix.equals(""))
			suffix = new StringBuffer("_").append(idSuffix).toString();

		Element cond = xmtaDoc.createElement("Conditional");
		String conditionalID = IdGenerator.nextId(12);
		if (suffix != null)
			conditionalID = new StringBuffer(String.valueOf(conditionalID)).append(suffix).toString();
		cond.setAttribute("DEF", conditionalID);
		children.appendChild(cond);

		Element buffer = xmtaDoc.createElement("buffer");
		cond.appendChild(buffer);

		// The Replace inside this buffer sets the target field to the value stored at node
		// valueAt.
		if (!appendReplaceValue(buffer, tnode, valueAt))
			return false;

		Element valuator = xmtaDoc.createElement("Valuator");
		String vmbool2 = IdGenerator.nextId(13);
		if (suffix != null)
			vmbool2 = new StringBuffer(String.valueOf(vmbool2)).append(suffix).toString();
		valuator.setAttribute("DEF", vmbool2);
		valuator.setAttribute("Factor1", "0");
		valuator.setAttribute("Offset1", "1");
		children.appendChild(valuator);

		Element cond2 = xmtaDoc.createElement("Conditional");
		String conditionalID2 = IdGenerator.nextId(12);
		if (suffix != null)
			conditionalID2 = new StringBuffer(String.valueOf(conditionalID2)).append(suffix).toString();
		cond2.setAttribute("DEF", conditionalID2);
		children.appendChild(cond2);

		Node buffer2 = xmtaDoc.createElement("buffer");
		cond2.appendChild(buffer2);

		Node insert2 = buffer2.appendChild(xmtaDoc.createElement("Insert"));

		Element route = xmtaDoc.createElement("ROUTE");
		route.setAttribute("fromNode", vmbool);
		route.setAttribute("fromField", "outSFBool");
		route.setAttribute("toNode", conditionalID);
		route.setAttribute("toField", "activate");
		insert2.appendChild(route);

		Element replace = xmtaDoc.createElement("Replace");
		replace.setAttribute("atNode", velement);
		replace.setAttribute("atField", "inSFInt32");
		replace.setAttribute("value", "1");
		buffer2.appendChild(replace);

		Element delete = xmtaDoc.createElement("Delete");
		delete.setAttribute("atNode", conditionalID2);
		buffer2.appendChild(delete);

		Element route2 = xmtaDoc.createElement("ROUTE");
		route2.setAttribute("fromNode", vmbool2);
		route2.setAttribute("fromField", "outSFBool");
		route2.setAttribute("toNode", conditionalID2);
		route2.setAttribute("toField", "activate");
		par2.appendChild(route2);

		// A null or first sample gives a fixed-time trigger: a middle par at begin writes 1 to
		// vmbool2, and that write fires the second Conditional.
		if (sampleTiming == null || sampleTiming.isFirst()) {
			Element par = xmtaDoc.createElement("par");
			par.setAttribute("begin", TimeFormatter.format(begin.value));
			this.element.addMiddleChild(par);

			Element replace2 = xmtaDoc.createElement("Replace");
			replace2.setAttribute("atNode", vmbool2);
			replace2.setAttribute("atField", "inSFInt32");
			replace2.setAttribute("value", "1");
			par.appendChild(replace2);

		} else {
			TimeValue sampleEnd = sampleTiming.getEndSample();
			// For later samples the trigger is the sample's sensor event. A null refId makes the
			// target node its own sensor; otherwise the sensor is taken from idMap by name. The
			// mapping covers begin up to the sample's end.
			TimeValue sample = (TimeValue) sampleTiming.prev.children().elementAt(2);

			String name = sample.refId;
			ComposableElement sensor = null;
			if (name == null)
				sensor = (ComposableElement) tnode;
			else
				sensor = (ComposableElement) this.element.idMap.get(name);

			if (!MediaElementMapping.createSensorEventMapping(
				(XmtElement) tnode,
				false,
				vmbool2,
				begin,
				sampleEnd,
				sensor,
				sample,
				nodeName)) {
				if (debug)
				log(1, 0,
					"AniSet.createInsertEventMappingTargetEvent() - exiting success=" + false);
				return false;
			}
		}

		if (debug)
		log(1, 0,
			"AniSet.createInsertEventMappingTargetEvent() - exiting success=true");
		return true;
	}

	/**
	 * Entry point for one step. The step's lifecycle is found by ctx.lifeCycleIndex under
	 * ctx.elementKey. For an interval lifecycle, the begin is observedBegin for repeat 0 and
	 * repeatTimes[index-1] otherwise; for example, repeatIndex 2 with repeatTimes [4, 7] begins at
	 * 7. For a sample lifecycle, a first sample has a fixed begin, and any later sample goes
	 * through createInsertEventMapping.
	 */
	private boolean createInsertMapping(ConvertContext ctx) {
		if (debug)
			log(1, 0,
				"AniSet.createInsertMapping() - entered");

		TimingTable timeScheduler = this.element.context.timeScheduler;
		Vector transitions = null;

		// handle active period case
		transitions =
			((LifeCycle) timeScheduler
				.getLifeCycles(ctx.elementKey)
				.elementAt(ctx.lifeCycleIndex))
				.intervals;

		boolean rv = false;
		if (transitions.size() > 0) {
			ActiveInterval interval =
				(ActiveInterval) transitions.elementAt(ctx.intervalIndex);

			TimeValue begin = null;
			int index = ctx.repeatIndex;
			if (index == 0)
				begin = interval.observedBegin;
			else
				begin = (TimeValue) interval.repeatTimes.elementAt(index - 1);

			rv = createInsertMappingAt(ctx, begin);
		} else {

			SampleTiming sampleTiming =
				timeScheduler.getSampleTiming(this.element.key);

			TimeValue begin = sampleTiming.getPrevSample();
			if (sampleTiming.isFirst())
				rv = createInsertMappingAt(ctx, begin);
			else
				rv = createInsertEventMapping(ctx);
		}

		if (debug)
			log(1, 0,
				"AniSet.createInsertMapping() - exiting success=" + rv);
		return rv;

	}

	/**
	 * Emits a head par at begin, holding Replaces that set the target field to the value in force
	 * at begin. That value comes from the target's nearest TimingElement ancestor. Returns true
	 * even when nothing matched, which leaves an empty par in the head.
	 */
	private boolean createInsertMappingAt(ConvertContext ctx, TimeValue begin) {
		Element par2 =
			this.element.document.createElement("par");
		par2.setAttribute("begin", TimeFormatter.format(begin.value));
		this.element.addHeadChild(par2);

		AnimationNode tnode = treeSet.target;

		// find earliest "parent" node
		XmtElement element = (XmtElement) tnode;
		while (element != null)
			if (element instanceof TimingElement)
				break;
			else
				element = (XmtElement) ((TreeNode2) element).parent;

		// use current value
		if (element == null) {
			return
				appendReplaceValue(
					par2, tnode, tnode.getNodeKey(getSetId()));
		}

		// find specific interval/sample
		TimingTable timeScheduler = this.element.context.timeScheduler;
		Enumeration et = timeScheduler.getLifeCycles(element.key).elements();
		while (et.hasMoreElements()) {
			LifeCycle lifeCycle = (LifeCycle) et.nextElement();

			if (lifeCycle.intervals.size() > 0) {
				Enumeration ei = lifeCycle.intervals.elements();
				while (ei.hasMoreElements()) {
					ActiveInterval interval = (ActiveInterval) ei.nextElement();

					TimeValue elementBegin = interval.observedBegin;
					TimeValue elementEnd = interval.fillEndTime;

					// Bounds are inclusive, so an interval whose observed begin or fill end equals
					// begin still counts.
					if (begin.isBefore(elementBegin) || begin.isAfter(elementEnd))
						continue;

					Vector transitions = interval.elasIds;
					Enumeration et2 = interval.elasIds.elements();
					while (et2.hasMoreElements()) {
					ConvertContext ctx2 = (ConvertContext) et2.nextElement();
						int index = ctx2.repeatIndex;

						// end holds the step's start and stepEnd its finish, with the same
						// midpoint rule as elsewhere.
						TimeValue end = null;
						if (index == 0)
							end = elementBegin;
						else
							end = (TimeValue) interval.repeatTimes.elementAt(index - 1);

						TimeValue stepEnd = null;
						if (transitions.size() - 1 == index)
							stepEnd = elementEnd;
						else
							stepEnd = (TimeValue) interval.repeatTimes.elementAt(index);

						// Both bounds are inclusive. A begin that falls exactly on a boundary
						// between two steps matches both, and each appends its own Replace.
						if (begin.isBefore(end) || begin.isAfter(stepEnd))
							continue;

						if (!appendReplaceValue(par2, tnode, tnode.getNodeKeyAt(getSetId(), ctx2)))
							return false;

					}
				}
			}
			else {
				// A later sample of this element needs an event mapping; otherwise the value of
				// the ancestor's sample that contains begin is used.
				SampleTiming st = timeScheduler.getSampleTiming(this.element.key);
				// This tests this element's sample timing, not the ancestor's.
				// createInsertEventMapping runs once for each sample lifecycle of the ancestor
				// that reaches this point.
				if (st != null && !st.isFirst()) {
					if (!createInsertEventMapping(ctx))
						return false;
					continue;
				}
				// The ancestor's sample window is tested inclusively. For example, a begin of 5
				// inside the window 3..8 adds a Replace using the target's key at the ancestor's
				// startMarker.
				SampleTiming ancestorTiming = timeScheduler.getSampleTiming(element.key);
				if (begin.isBefore(ancestorTiming.getPrevSample())
					|| begin.isAfter(ancestorTiming.getEndSample()))
					continue;
				if (!appendReplaceValue(par2, tnode,
					tnode.getNodeKeyAt(getSetId(), ancestorTiming.startMarker)))
					return false;

			}

		}

		return true;
	}

	/**
	 * Public entry point. The result of doTimingMapping is only logged, so a failure shows only
	 * through the logged "h" message and the disposed element.
	 */
	public void applyMapping() {
        if (debug)
            log(1, 0,
	            "AniSet.doMapping() - entered convertElement=" + this.element);

		boolean rv = doTimingMapping();

        if (debug)
		log(1, 0,
			"AniSet.doMapping() - exiting success=" + rv);
	}

	/**
	 * Walks this element's lifecycles in order. For an interval lifecycle, it requires
	 * computedBegin, observedBegin and every repeat time to be type 1, and fillEndTime to be type
	 * 1 or 9, then maps each step context. For a sample lifecycle, it checks the shape of the
	 * sample timing before mapping its startMarker. The first failure returns false, so later
	 * lifecycles are not mapped, while steps already mapped stay in the document.
	 */
	private boolean doTimingMapping() {
        if (debug)
        log(1, 0,
			"AniSet.doTimingMapping() - entered");

		boolean rv;

		TimingTable timeScheduler = this.element.context.timeScheduler;
		Vector lifeCycles =
			timeScheduler.getLifeCycles(this.element.key);

		if (debug)
			MediaElementMapping.logLifeCycles(this.element, "AniSet.doTimingMapping()", debug);

		Enumeration et = lifeCycles.elements();
		while (et.hasMoreElements()) {
			LifeCycle lifeCycle = (LifeCycle) et.nextElement();

			if (lifeCycle.intervals.size() > 0) {
				Enumeration ei = lifeCycle.intervals.elements();
				while (ei.hasMoreElements()) {
					ActiveInterval interval = (ActiveInterval) ei.nextElement();

					boolean errorB = false;
					TimeValue beginFirst = interval.computedBegin;
					TimeValue begin = interval.observedBegin;
					TimeValue end = interval.fillEndTime;

					// Null values are flagged before any switch reads their type, so a missing
					// time value leads to the error message rather than a NullPointerException.
					if (beginFirst == null || begin == null || end == null)
						errorB = true;
					if (!errorB) {
						switch (beginFirst.type) {
							case 1:
								break;
							default :
								errorB = true;
								break;
						}
					}
					if (!errorB) {
						switch (begin.type) {
							case 1:
								break;
							default :
								errorB = true;
								break;
						}
					}
					if (!errorB) {
						switch (end.type) {
							case 1:
							case 9:
								break;
							default :
								errorB = true;
								break;
						}
					}
					if (!errorB) {
						Enumeration e = interval.repeatTimes.elements();
						while (e.hasMoreElements()) {
							TimeValue midpoint = (TimeValue) e.nextElement();
							switch (midpoint.type) {
								case 1:
									break;
								default :
									errorB = true;
									break;
							}
						}
					}
					if (errorB) {
						Format form = new MessageFormat(bundle.getString("h"));
						StringBuffer sb = new StringBuffer();
						sb.append(this.element.element.getNodeName());
						String id = this.element.elementId;
						if (id != null && !id.equals("")) {
							sb
								.append(" ")
								.append("id")
								.append("=\"")
								.append(id)
								.append("\"");
						}
						log(
							3,
							0,
							form.format(new Object[] { sb }),
							this.element.element);
						this.element.dispose();

				        if (debug)
				        log(1, 0,
							"AniSet.doTimingMapping() - exiting success=false");
						return false;
					}

					// elasIds holds one ConvertContext per step. Each is mapped in order, and the
					// first false stops the whole conversion.
					Enumeration ei2 = interval.elasIds.elements();
					while (ei2.hasMoreElements()) {
						ConvertContext ctx2 = (ConvertContext) ei2.nextElement();
						rv = createInsertMapping(ctx2);
						if (!rv) {

					        if (debug)
					        log(1, 0,
						"AniSet.doTimingMapping() - " +
								"exiting success=" + rv);

							return rv;
						}
						rv = isMappable(ctx2);
						if (!rv) {

					        if (debug)
					        log(1, 0,
						"AniSet.doTimingMapping() - " +
								"exiting success=" + rv);

							return rv;
						}
					}
				}

				continue;
			}

			// Every lifecycle without intervals reads the same SampleTiming of this element, so
			// several such lifecycles check and map the same sample.
			boolean errorB = false;
			SampleTiming sampleTiming =
				timeScheduler.getSampleTiming(this.element.key);
			if (sampleTiming == null)
				errorB = true;

			TimeValue start = null;
			TimeValue when = null;
			TimeValue prev = null;
			TimeValue end = null;
			TimeValue endEnabled = null;
			TimeValue next = null;
			TimeValue sibling = null;
			if (!errorB) {
				start = sampleTiming.getPrevSample();
				when = sampleTiming.start;
				prev = sampleTiming.prev;
				end = sampleTiming.getEndSample();
				endEnabled = sampleTiming.end;
				next = sampleTiming.next;
				sibling = sampleTiming.sibling;
			}

			TimeValue begin = start;

			// begin must be a type 1 value, and end and sibling may be type 1 or 9. A missing
			// SampleTiming has already set errorB, so the field reads above were skipped.
			if (end == null || sibling == null || begin == null || begin.type != 1)
				errorB = true;
			if (!errorB) {
				switch (end.type) {
					case 1:
					case 9:
						break;
					default :
						errorB = true;
						break;
				}
			}
			if (!errorB) {
				switch (sibling.type) {
					case 1:
					case 9:
						break;
					default :
						errorB = true;
						break;
				}
			}
			if (!errorB) {
				// A first sample needs a start of type 1. Otherwise prev must be type 11 with
				// three children: a type 1 value, a type 1 or 9 value, and a type 4 reference with
				// an accepted subtype that resolves to a TimingElement. A null refId means this
				// element. createInsertEventMapping reads child 2 on the strength of this check.
				if (sampleTiming.isFirst()) {
						if (when == null || when.type != 1)
							errorB = true;
					}
				else {
					if (prev == null)
						errorB = true;
					else
						switch (prev.type) {
							case 11 :
								Vector children = prev.children();
								if (children.size() != 3)
									errorB = true;
								else {
									// child 0
									TimeValue child = (TimeValue) children.get(0);
									if (child.type != 1)
										errorB = true;
									// child 1
									child = (TimeValue) children.get(1);
									switch (child.type) {
										case 1:
										case 9:
											break;
										default :
											errorB = true;
											break;
									}
									// child 2
									child = (TimeValue) children.get(2);
									if (child.type != 4)
										errorB = true;
									else {
										switch (child.subtype) {
											case 0:
											case 3:
											case 4:
											case 11:
											case 15:
											case 16:
												break;
											default :
												errorB = true;
												break;
										}
										String root = child.refId;
										Object xcn;
										if (root == null)
											xcn = this.element;
										else
											xcn = this.element.idMap.get(root);
										if (xcn instanceof ComposableElement) {
											if (!(xcn instanceof TimingElement))
												errorB = true;
										}
										else
											errorB = true;
									}
								}
								break;
							default :
								errorB = true;
								break;
						}
				}
			}
			if (!errorB) {
				// A last sample needs an end of type 1 or 9. Any other sample needs a next that
				// has the same three-child shape as prev.
				if (sampleTiming.isLast()) {
					if (endEnabled == null)
						errorB = true;
					else {
						switch (endEnabled.type) {
							case 1:
							case 9:
								break;
							default :
								errorB = true;
								break;
							}
					}
				}
				else {
					if (next == null)
						errorB = true;
					else {
						switch (next.type) {
							case 11 :
								Vector children = next.children();
								if (children.size() != 3)
									errorB = true;
								else {
									// child 0
									TimeValue child = (TimeValue) children.get(0);
									if (child.type != 1)
										errorB = true;
									// child 1
									child = (TimeValue) children.get(1);
									switch (child.type) {
										case 1:
										case 9:
											break;
										default :
											errorB = true;
											break;
										}
									// child 2
									child = (TimeValue) children.get(2);
									if (child.type != 4)
										errorB = true;
									else {
										switch (child.subtype) {
											case 0:
											case 3:
											case 4:
											case 11:
											case 15:
											case 16:
												break;
											default :
												errorB = true;
												break;
											}
										String root = child.refId;
										Object xcn;
										if (root == null)
											xcn = this.element;
										else
											xcn = this.element.idMap.get(root);
										if (xcn instanceof ComposableElement) {
											if (!(xcn instanceof TimingElement))
												errorB = true;
										}
										else
											errorB = true;
									}
								}
								break;
							default :
								errorB = true;
								break;
							}
					}
				}
			}
			if (errorB) {
				Format form = new MessageFormat(bundle.getString("h"));
				StringBuffer sb = new StringBuffer();
				sb.append(this.element.element.getNodeName());
				String id = this.element.elementId;
				if (id != null && !id.equals("")) {
					sb
						.append(" ")
						.append("id")
						.append("=\"")
						.append(id)
						.append("\"");
				}
				log(
					3,
					0,
					form.format(new Object[] { sb }),
					this.element.element);
				this.element.dispose();

		        if (debug)
		        log(1, 0,
					"AniSet.doTimingMapping() - exiting success=false");
				return false;
			}

			// For a sample lifecycle the step to map is the sample's start marker, which
			// createInsertMapping then resolves by its indexes.
			ConvertContext sampleBegin = sampleTiming.startMarker;
			rv = createInsertMapping(sampleBegin);
			if (!rv) {

		        if (debug)
		        log(1, 0,
					"AniSet.doTimingMapping() - exiting success=" + rv);

				return rv;
			}
			rv = isMappable(sampleBegin);
			if (!rv) {

		        if (debug)
		        log(1, 0,
					"AniSet.doTimingMapping() - exiting success=" + rv);

				return rv;
			}

		}

		if (debug)
		log(1, 0,
			"AniSet.doTimingMapping() - exiting success=true");
		return true;
	}

	/**
	 * Builds one Replace of the target field at node valueAt. The field name, component count and
	 * field type come from tnode for the set id, and the raw value from treeSet.valueSource.
	 * Numeric and boolean types are parsed and reformatted. For types 3, 4 and 5 an unparsable
	 * value becomes an empty string, and a type without a case keeps the raw text. Always returns
	 * true.
	 */
	private boolean appendReplaceValue(Element buffer, AnimationNode tnode, String valueAt) {
		String attributeName = tnode.getFieldName(getSetId());
		int componentCount = tnode.getComponentCount(getSetId());
		int fieldType = tnode.getFieldType(getSetId());
		String valueSource = tnode.getValue(
			getSetId(), treeSet.valueSource, componentCount, fieldType);

		// format the value according to the field type
		String value = valueSource;
		switch (fieldType) {
			case 2:
				value =
					TimeFormatter.format(
						IntegerParser.parseInt(valueSource));
				break;
			case 3:
				Float valuef = IntegerParser.parseFloat(valueSource);
				if (valuef != null)
					value = TimeFormatter.format(valuef.floatValue());
				else
					value = "";
				break;
			case 4:
				Vector valuefp = IntegerParser.parseFloatPair(valueSource);
				if (valuefp != null) {
					// The pair is written with the first parsed float as column and the second as
					// row, in that order.
					Float columnf = (Float) valuefp.elementAt(0);
					Float rowf = (Float) valuefp.elementAt(1);
					value =
						TimeFormatter.format(columnf.floatValue(), rowf.floatValue());
				}
				else
					value = "";
				break;
			case 5:
				Integer valuei = IntegerParser.parseInteger(valueSource);
				if (valuei != null)
					value = valuei + "";
				else
					value = "";
				break;
			case 7:
				value =
					TimeFormatter.format(IntegerParser.parseDouble(valueSource));
				break;
			case 8:
				value =
					TimeFormatter.format(
						IntegerParser.parseBoolean(valueSource));
				break;
			case 9:
				value = TimeFormatter.format(IntegerParser.parseLong(valueSource));
				break;
			case 10:
				value =
					TimeFormatter.format(IntegerParser.parseShort(valueSource));
				break;
			case 11 :
				value =
					TimeFormatter.format(
						IntegerParser.parseVector(valueSource));
				break;
		}

		Element replaceC = this.element.document.createElement("Replace");
		replaceC.setAttribute("atNode", valueAt);
		replaceC.setAttribute("atField", attributeName);
		replaceC.setAttribute("value", value);
		buffer.appendChild(replaceC);
		return true;
	}

	/**
	 * Reads treeSet, so it only works after init has bound it.
	 */
	private String getSetId() {
		return treeSet.setId;
	}

	/**
	 * super.init runs first and is not undone. If xmtElement is not an AniSetTree, an Exception
	 * with an empty message is thrown and treeSet stays null.
	 */
	public void init(Xmto2XmtaConverter xmto2Xmta, XmtElement xmtElement)
		throws Exception {
		super.init(xmto2Xmta, xmtElement);

		if (! (xmtElement instanceof AniSetTree)) {
	        if (debug)
	        log(1, 0,
				"AniSet.init() - element=" + xmtElement +
		" is not an instance of set");
			throw new Exception("");
		}
		treeSet = (AniSetTree) xmtElement;

		if (debug)
	 	log(1, 0,
			"AniSet.init() - treeSet_=" + treeSet);
	}

	/**
	 * Wraps the inherited text in set tags. For example, an inherited text of X gives
	 * <set>X</set>.
	 */
	public String toString() {
		return "<set>" + super.toString() + "</set>";
	}

}
