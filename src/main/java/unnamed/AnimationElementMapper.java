package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AnimationElementMapper is the base class of the mappers for XMT-O animation elements.
 */
public abstract class AnimationElementMapper extends IdentifiedMapper {
  /**
   * <code>true</code> to include spurrious debugging log events, else
   * <code>false</code>.
   */
  private static boolean debug = false;

  /** The XMT-O animation element. */
  private AnimationElementNode animationElement = null;

  /** The Xmto2Xmta library messages. */
  private ResourceBundle messages =
    ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

  /** The XMT-O animation element messages. */
  private ResourceBundle animationMessages =
    ResourceBundle.getBundle("xmto2xmta.resources.AnimationElementRes", Locale.getDefault());

  /**
   * Create an MPEG-4 Replace/Delete mapping.
   * @param convertContext The convert context.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean createDeleteMapping(ConvertContext convertContext) {
    // Inserts commands that switch the animation off. If the begin time differs from the fill end,
    // a par at the begin time sets the time sensor's enabled field to false. At the fill end, a
    // second par deletes the sensor and the interpolator and then restores the target's value. The
    // document comes from animationElement, while the scheduler comes from super.element.
    Document document_ = ((XmtElement) animationElement).document;
    XmtElement convertElement_ = super.element;

    // Get the active interval.
    // Look up the life cycle from the convert context.
    LifeCycle lifeCycle =
      (LifeCycle) convertElement_.context.timeScheduler.getLifeCycles(convertContext.elementKey)
        .elementAt(convertContext.lifeCycleIndex);
    // Determine index to the activeIntervals vector from the convert context.
    int activeIntervalIndex = convertContext.intervalIndex;
    // The lifecycle, interval and repeat indices in convertContext must be valid for this
    // element's vectors, or Vector.elementAt throws ArrayIndexOutOfBoundsException.
    ActiveInterval activeInterval =
      (ActiveInterval) lifeCycle.intervals.elementAt(activeIntervalIndex);

    // Get the end time of the active interval.
    TimeValue endTime = activeInterval.fillEndTime;

    // Get the begin time of the active interval.
    TimeValue beginTime = activeInterval.activeEnd();

    // If the begin time is indefinite then ...
    if (beginTime.type == 9) {
      // Nothing to schedule.
      return true;
    }

    // Get the time sensor node key.
    String parentKey = animationElement.getTimeSensorKey(convertContext);


    // Check if there needs to be an element scheduler to disable the animation.
    if (!beginTime.isSameTime(endTime)) {

      // Create the XMT-A par statement.
      Element parElement = document_.createElement("par");
      parElement.setAttribute("begin", TimeFormatter.format(beginTime.value));
      animationElement.appendCommand(parElement);

      // Create the MPEG-4 Replace.
      Element replaceElement = document_.createElement("Replace");
      // parentKey is the same getTimeSensorKey(convertContext) used as the TimeSensor DEF in
      // createInsertMapping, so this Replace targets that inserted node.
      replaceElement.setAttribute("atNode", parentKey);
      replaceElement.setAttribute("atField", "enabled");
      replaceElement.setAttribute("value", "false");
      parElement.appendChild(replaceElement);
    }

    // If the end time is indefinite then ...
    if (endTime.type == 9) {
      // Nothing to schedule.
      return true;
    }

    // Create the XMT-A par statement.
    Element parElement = document_.createElement("par");
    // Nothing below runs for a type 9 end time, so in that case the inserted nodes are never
    // deleted and the default value is never restored.
    parElement.setAttribute("begin", TimeFormatter.format(endTime.value));
    animationElement.appendCommand(parElement);

    // Create the MPEG-4 Delete.
    Element deleteElement = document_.createElement("Delete");
    deleteElement.setAttribute("atNode", parentKey);
    parElement.appendChild(deleteElement);

    // Create the MPEG-4 Delete.
    Element deleteElement_ = document_.createElement("Delete");
    // This key must match the interpolator DEF set in createInsertMapping for the same
    // convertContext, or the Delete names no node.
    deleteElement_.setAttribute("atNode", animationElement.getInterpolatorKey(convertContext));
    parElement.appendChild(deleteElement_);

    // Replace with the default value at the end time.
    return createDefaultMapping(endTime);
  }

  /**
  * Create an MPEG-4 Insert/Value mapping.
  * @param convertContext The convert context.
  * @return <code>true</code> if successful, else <code>false</code>.
  */
 private boolean createInsertMapping(ConvertContext convertContext) {
	  // Inserts a TimeSensor, an interpolator and a ROUTE between them in a par at the observed
	  // begin of one repeat. It then adds routes from the interpolator to the animated field
	  // through createMappingAt. Everything appended before a failure stays appended.
	  int debugLevel = 1;
	  if (debug) {
	    log(debugLevel, 0, "AniAnimationElement.createInsertMapping() - entered");
	  }

   Document document_ = ((XmtElement) animationElement).document;
   Hashtable elementsByName_ = ((XmtElement) animationElement).elementsByName;
   XmtElement convertElement_ = (XmtElement) animationElement;

   // Get the active interval.
   // Look up the life cycle from the convert context.
   LifeCycle lifeCycle = (LifeCycle ) convertElement_.context.timeScheduler.getLifeCycles(convertContext.elementKey).elementAt(convertContext.lifeCycleIndex);
   // Determine index to the activeIntervals vector from the convert context.
   int activeIntervalIndex = convertContext.intervalIndex;
   ActiveInterval activeInterval = (ActiveInterval) lifeCycle.intervals.elementAt(activeIntervalIndex);

   // Get the beginTime of the active interval.
   TimeValue observedBeginTime;
   TimeValue computedBeginTime;
   // Determine index to the repeatTimes vector from the convert context.
   int repeatTimeIndex = convertContext.repeatIndex;
   // Repeat 0 uses the interval's own begin times. Repeat n uses repeatTimes[n - 1], so
   // repeatIndex 2 reads element 1.
   if (repeatTimeIndex == 0) {
  	  observedBeginTime = activeInterval.observedBegin;
  	  computedBeginTime = activeInterval.computedBegin;
   } else {
  	 // For a repeat, computed and observed begins are the same object, so no startTime or stopTime
  	 // is written below.
  	 computedBeginTime = observedBeginTime = (TimeValue) activeInterval.repeatTimes.elementAt(repeatTimeIndex -1);
   }

   // Get the end time of the active interval.
   TimeValue endTime = activeInterval.fillEndTime;

   // Create the XMT-A par statement.
   Element parElement_ = document_.createElement("par");
   parElement_.setAttribute("begin", TimeFormatter.format(observedBeginTime.value));
   animationElement.appendCommand(parElement_);

   // Create the MPEG-4 Insert.
   Element insertElement = document_.createElement("Insert");
   insertElement.setAttribute("atNode", getId());
   parElement_.appendChild(insertElement);

   // Create the MPEG-4 TimeSensor.
   Element timeSensor = document_.createElement("TimeSensor");
   String timeSensorKey = animationElement.getTimeSensorKey(convertContext);
   timeSensor.setAttribute("DEF", timeSensorKey);
   // startTime is computedBeginTime.minus(observedBeginTime), an offset after the par begins.
   // stopTime lies one cycleInterval later. A computed begin of 5 and an observed begin of 3 give
   // startTime 2 and stopTime 2 plus cycleInterval.
   if (!computedBeginTime.isSameTime(observedBeginTime)) {
     TimeValue startTime = computedBeginTime.subtract(observedBeginTime);
     TimeValue stopTime = startTime.add(animationElement.cycleInterval);
     timeSensor.setAttribute("startTime", TimeFormatter.format(startTime.value));
     timeSensor.setAttribute("stopTime", TimeFormatter.format(stopTime.value));
   }
   // Add the cycle interval attribute to the MPEG-4 TimeSensor.
   timeSensor.setAttribute("cycleInterval", TimeFormatter.format(animationElement.cycleInterval.value));
   timeSensor.setAttribute("loop", animationElement.loop);
   // Hashtable.put replaces any node already stored under this key and throws NullPointerException
   // on a null key.
   elementsByName_.put(timeSensorKey, timeSensor);
   insertElement.appendChild(timeSensor);

   // Create the MPEG-4 interpolator matching the value type.
   AnimationNode animationNode = animationElement.animationNode;
   Element objectElement = null;
   // Only three value types get their own interpolator; every other value type falls through to
   // ScalarInterpolator.
   switch (animationNode.getValueType(getNodeId())) {
     case 2:
       objectElement = document_.createElement("ColorInterpolator");
       break;
     case 10:
       objectElement = document_.createElement("CoordinateInterpolator2D");
       break;
    case 4:
      objectElement = document_.createElement("PositionInterpolator2D");
      break;
     default:
       objectElement = document_.createElement("ScalarInterpolator");
       break;
   }

   // The same key is the DEF here, the ROUTE target below, the route source in createMappingAt,
   // and the Delete target in createDeleteMapping.
   String holderKey = animationElement.getInterpolatorKey(convertContext);
   objectElement.setAttribute("DEF", holderKey);
   objectElement.setAttribute("key", animationElement.keys);
   objectElement.setAttribute("keyValue", animationElement.keyValues);
   elementsByName_.put(holderKey, objectElement);
   insertElement.appendChild(objectElement);

   // Create the MPEG-4 ROUTE.
   Element routeElement = document_.createElement("ROUTE");
   // The sensor's fraction_changed feeds the interpolator's set_fraction, so the interpolator
   // follows the sensor's cycle.
   routeElement.setAttribute("fromNode", timeSensorKey);
   routeElement.setAttribute("fromField", "fraction_changed");
   routeElement.setAttribute("toNode", holderKey);
   routeElement.setAttribute("toField", "set_fraction");
   insertElement.appendChild(routeElement);

   // Output routes are limited to the span from this repeat's observed begin to the interval's
   // fill end.
   boolean success = createMappingAt(holderKey, observedBeginTime, endTime);

   if (!success) {
	    if (debug) {
	      log(debugLevel, 0, "AniAnimationElement.createInsertMapping() - exiting success=" + success);
	    }
	    return success;
	  }

		  if (debug) {
    log(debugLevel, 0, "AniAnimationElement.createInsertMapping() - exiting success=true");
  }
  return true;
 }

 /**
  * Create an MPEG-4 Value mapping.
  * @param time The time of the mapping.
  * @return <code>true</code> if successful, else <code>false</code>.
  */
 private boolean createDefaultMapping(TimeValue time) {
   // Emits at most one Replace that resets the target field to getValue(nodeId) at the given time.
   // With no timing ancestor, the Replace is always emitted. With one, it is emitted only if the
   // time lies inside an occurrence of that ancestor. Returns true when nothing is emitted.
   Document document_ = ((XmtElement) animationElement).document;
   AnimationNode valueNode_ = animationElement.animationNode;

   // Find the nearest ancestor that is an instance of TimingElement.
   XmtElement timingElement_ = (XmtElement) valueNode_;
   // The walk starts at the target itself, so a target that is a TimingElement is its own
   // ancestor. Every element passed on the way must be a TreeNode2, or the cast throws.
   while (timingElement_ != null && !(timingElement_ instanceof TimingElement)) {
     timingElement_ = (XmtElement) ((TreeNode2) timingElement_).parent;
   }

   if (timingElement_ == null) {
     // Create the XMT-A par statement.
     Element parElement = document_.createElement("par");
     parElement.setAttribute("begin", TimeFormatter.format(time.value));
     animationElement.appendParCommand(parElement);

     // Create a 'Replace' for the value.
     return appendReplace(parElement, valueNode_);
   }

   // Get the ancestor timing node's life cycles.
   Vector lifeCycles =
     super.element.context.timeScheduler.getLifeCycles(timingElement_.key);
   Enumeration enum1 = lifeCycles.elements();
   while (enum1.hasMoreElements()) {
     LifeCycle lifeCycle = (LifeCycle) enum1.nextElement();

     // Get the ancestor timing node's activeIntervals vectors.
     Enumeration activeIntervals = lifeCycle.intervals.elements();
     while (activeIntervals.hasMoreElements()) {
       ActiveInterval activeInterval = (ActiveInterval) activeIntervals.nextElement();

       // If before the enclosing object's active interval
       if (activeInterval.observedBegin.isAfter(time)) {
         return true;
       }

       // If within the enclosing object's active interval
       if (activeInterval.fillEndTime.isAfter(time)) {

         // Create a 'Replace' using the first interval entry that contains the time.
         Vector repeatTimes_ = activeInterval.elasIds;
         // repeatTimes_ holds the convertContexts vector, not the repeat times.
         for (Enumeration enum2 = activeInterval.elasIds.elements(); enum2.hasMoreElements(); ) {
           ConvertContext convertContext =
             (ConvertContext) enum2.nextElement();
           TimeValue beginTime;
           TimeValue endTime;
           // Determine index to the repeatTimes vector from the convert context.
           int repeatTimeIndex = convertContext.repeatIndex;
           if (repeatTimeIndex == 0) {
             beginTime = activeInterval.observedBegin;
           } else {
             beginTime = (TimeValue)
               activeInterval.repeatTimes.elementAt(repeatTimeIndex - 1);
           }
           // The last occurrence ends at fillEndTime, and each earlier one ends at the next repeat
           // time. With 3 contexts, repeat 0 spans observed begin to repeatTimes[0], repeat 1
           // spans repeatTimes[0] to repeatTimes[1], and repeat 2 spans repeatTimes[1] to
           // fillEndTime. repeatTimes therefore needs at least size - 1 entries.
           endTime = (repeatTimes_.size() -1 == repeatTimeIndex) ?
             activeInterval.fillEndTime :
             (TimeValue) activeInterval.repeatTimes.elementAt(repeatTimeIndex);

           if (beginTime.isAfter(time)) {
             return true;
           }
           // Returns at the first containing occurrence, so only one Replace is made per call.
           if (endTime.isAfter(time)) {
             // Create the XMT-A par statement.
             Element parElement = document_.createElement("par");
             parElement.setAttribute("begin", TimeFormatter.format(time.value));
             animationElement.appendParCommand(parElement);

             // Create a 'Replace' for this value.
             return appendReplaceAt(parElement, valueNode_, convertContext);
           }
         }
       }
     }
   }
   return true;
 }

 /**
  * Create an MPEG-4 Insert/Route mapping.
  * @param holderKey The holderKey.
  * @param beginTime The begin time.
  * @param endTime The end time.
  * @return <code>true</code> if successful, else <code>false</code>.
  */
 private boolean createMappingAt(String holderKey, TimeValue beginTime, TimeValue endTime) {
	  // Inserts a value ROUTE from holderKey to the target for every ancestor occurrence that
	  // overlaps beginTime to endTime. Each ROUTE starts at the later of the two begins. It stops
	  // at the first failure, leaving earlier routes in place.
	  Document document_ = ((XmtElement) animationElement).document;
   AnimationNode valueNode_ = animationElement.animationNode;

   // Find the nearest ancestor that is an instance of TimingElement.
   XmtElement timingElement_ = (XmtElement) valueNode_;
   while (timingElement_ != null && !(timingElement_ instanceof TimingElement)) {
     timingElement_ = (XmtElement) ((TreeNode2) timingElement_).parent;
   }

   if (timingElement_ == null) {
     // Create the XMT-A par statement.
     Element parElement = document_.createElement("par");
     // Without a timing ancestor, the ROUTE is inserted at time 0 and stays for the whole
     // presentation.
     parElement.setAttribute("begin", TimeFormatter.format(0L));
     animationElement.appendParCommand(parElement);

     // Create the MPEG-4 Insert.
     Element insertElement = document_.createElement("Insert");
     parElement.appendChild(insertElement);

     // Create the MPEG-4 ROUTE.
     return appendValueRouteFromNode(insertElement, holderKey, valueNode_);
   }

   // Get the ancestor timing node's life cycles.
   Vector lifeCycles =
     super.element.context.timeScheduler.getLifeCycles(timingElement_.key);
   Enumeration enum1 = lifeCycles.elements();
   while (enum1.hasMoreElements()) {
     LifeCycle lifeCycle = (LifeCycle) enum1.nextElement();

     // Get the ancestor timing node's activeIntervals vectors.
     Enumeration activeIntervals = lifeCycle.intervals.elements();
     while (activeIntervals.hasMoreElements()) {
       ActiveInterval activeInterval = (ActiveInterval) activeIntervals.nextElement();

       // If before the enclosing object's active interval
       if (activeInterval.observedBegin.isAfter(endTime)) {
         return true;
       }

       // If the enclosing object's active interval ends after the begin time
       if (activeInterval.fillEndTime.isAfter(beginTime)) {

         // Create a ROUTE for every interval entry that overlaps.
         Vector repeatTimes_ = activeInterval.elasIds;
         for (Enumeration enum2 = activeInterval.elasIds.elements(); enum2.hasMoreElements(); ) {
           ConvertContext convertContext =
             (ConvertContext) enum2.nextElement();
           TimeValue beginTime_;
           TimeValue endTime_;
           // Determine index to the repeatTimes vector from the convert context.
           int repeatTimeIndex = convertContext.repeatIndex;
           if (repeatTimeIndex == 0) {
             beginTime_ = activeInterval.observedBegin;
           } else {
             beginTime_ = (TimeValue)
               activeInterval.repeatTimes.elementAt(repeatTimeIndex - 1);
           }
           // Occurrence ends are derived as in createDefaultMapping, so repeatTimes needs at least
           // convertContexts.size() - 1 entries.
           endTime_ = (repeatTimes_.size() -1 == repeatTimeIndex) ?
             activeInterval.fillEndTime :
             (TimeValue) activeInterval.repeatTimes.elementAt(repeatTimeIndex);

           if (beginTime_.isAfter(endTime)) {
             return true;
           }
           if (endTime_.isAfter(beginTime)) {
             // The ROUTE starts when both the occurrence and the animation have begun. An
             // occurrence at 4 and an animation begin at 2 give a par at 4.
             TimeValue time = (beginTime_.isAfter(beginTime)) ?
               beginTime_ : beginTime;

             // Create the XMT-A par statement.
             Element parElement = document_.createElement("par");
             parElement.setAttribute("begin", TimeFormatter.format(time.value));
             animationElement.appendParCommand(parElement);

             // Create the MPEG-4 Insert.
             Element insertElement = document_.createElement("Insert");
             parElement.appendChild(insertElement);

             // Create the MPEG-4 ROUTE.
             boolean success = appendValueRouteAt(insertElement, holderKey, valueNode_, convertContext);
             if (!success) {
				return success;
			}
           }
         }
       }
     }
   }
   return true;
 }

  /**
   * Apply any mapping necessary to the element.
   */
  public void applyMapping() {
    int debugLevel = 1;
    if (debug) {
      log(debugLevel, 0, "AniAnimationElement.doMapping() - entered convertElement=" + super.element);
    }
    // The result only reaches the debug log. On a timing error, doTimingMapping has already logged
    // it and disposed the element.
    boolean success = doTimingMapping();
    if (debug) {
      log(debugLevel, 0, "AniAnimationElement.doMapping() - exiting success=" + success);
    }
  }

  /**
   * Map the element media elapsed time scheduler instances of lifeCycles and activeIntervals
   * to MPEG-4 Replace Value and Inserts.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean doTimingMapping() {
    // Checks every active interval of this element. At the first invalid one, it logs message "h"
    // at level 3, disposes the element and returns false, leaving earlier intervals mapped. A
    // valid interval whose first occurrence yields type 1 gets an Insert and then a Delete
    // mapping. Type 9 logs message "c" at level 2, and any other type maps nothing.
    int debugLevel = 1;
    String debugInfo =
      "AniAnimationElement.doTimingMapping()";
    Vector lifeCycles =
      super.element.context.timeScheduler.getLifeCycles(super.element.key);
    // The block below only logs and does not change the output.
    if (debug) {
      MediaElementMapping.logLifeCycles(super.element, "AniAnimationElement.doTimingMapping()", debug);
      int outer = 0;
      StringBuffer countBuffer = new StringBuffer();
      countBuffer.append(debugInfo + " - lifeCycles=").append(lifeCycles.size());
      log(debugLevel, 0, countBuffer.toString(), super.element.element);
    	for (Enumeration enum1 = lifeCycles.elements(); enum1.hasMoreElements(); outer++) {
        LifeCycle lifeCycle = (LifeCycle) enum1.nextElement();
        int inner = 0;
        StringBuffer intervalBuffer = new StringBuffer();
        intervalBuffer.append(debugInfo + " - activeIntervals=").append(lifeCycle.intervals.size());
        log(debugLevel, 0, intervalBuffer.toString(), super.element.element);
      	for (Enumeration enum2 = lifeCycle.intervals.elements(); enum2.hasMoreElements(); inner++) {
          ActiveInterval activeInterval = (ActiveInterval) enum2.nextElement();
          StringBuffer bufferA = new StringBuffer();
          bufferA.append(debugInfo);
          bufferA.append(" -");
          bufferA.append(" <" + super.element.element.getNodeName());
          String elementId_ = super.element.elementId;
          if (elementId_ != null && !elementId_.equals("")) {
  	         bufferA.append(" id=" + elementId_);
          }
          bufferA.append(">");
          bufferA.append(" lifeCycle[" + outer + "]");
          bufferA.append(" activeInterval[" + inner + "]");
          bufferA.append(" computedBeginTime=" + activeInterval.computedBegin);
          bufferA.append(" observedBeginTime=" + activeInterval.observedBegin);
          bufferA.append(" intrinsicDuration=" + activeInterval.intrinsic);
          bufferA.append(" activeDuration=" + activeInterval.activeDuration);
          bufferA.append(" fillEndTime=" + activeInterval.fillEndTime);
          bufferA.append(" computedEndTime=" + activeInterval.activeEnd());
          ConvertContext parentConvertContext = lifeCycle.parentId;
          bufferA.append(" parentElasId=");
          if (parentConvertContext == null) {
            bufferA.append("(null)");
          } else {
            bufferA.append("(" + parentConvertContext.elementKey);
            bufferA.append("," + parentConvertContext.lifeCycleIndex);
            bufferA.append("," + parentConvertContext.intervalIndex);
            bufferA.append("," + parentConvertContext.repeatIndex);
            bufferA.append(")");
          }
          for (Enumeration enum3 = activeInterval.repeatTimes.elements(); enum3.hasMoreElements(); ) {
            TimeValue repeatTime = (TimeValue) enum3.nextElement();
            bufferA.append(" repeatTime=" + repeatTime);
          }
          for (Enumeration enum3 = activeInterval.elasIds.elements(); enum3.hasMoreElements(); ) {
            ConvertContext convertContext = (ConvertContext) enum3.nextElement();
            bufferA.append(" elasId=(" + convertContext.elementKey);
            bufferA.append("," + convertContext.lifeCycleIndex);
            bufferA.append("," + convertContext.intervalIndex);
            bufferA.append("," + convertContext.repeatIndex);
            bufferA.append(")");
          }
          log(debugLevel, 0, bufferA.toString(), super.element.element);
        }
      }
    }

    // Iterate through the life cycles, reporting any timing errors and mapping each active interval.
    for (Enumeration enum1 = lifeCycles.elements(); enum1.hasMoreElements(); ) {
      LifeCycle lifeCycle = (LifeCycle) enum1.nextElement();
      for (Enumeration enum2 = lifeCycle.intervals.elements(); enum2.hasMoreElements(); ) {
        ActiveInterval activeInterval = (ActiveInterval) enum2.nextElement();
        boolean hasError = false;
        // computedBeginTime and observedBeginTime should be literal, activeDuration literal or indefinite.
        TimeValue computedBeginTime =
          activeInterval.computedBegin;
        TimeValue observedBeginTime =
          activeInterval.observedBegin;
        TimeValue activeDuration =
          activeInterval.activeDuration;
        // Nulls are checked first so the type switches below cannot dereference null.
        if (computedBeginTime == null ||
          observedBeginTime == null ||
          activeDuration == null) {
          hasError = true;
        }
        if (!hasError) {
          switch (computedBeginTime.type) {
            case 1:
              break;
            default:
              hasError = true;
              break;
          }
        }
        if (!hasError) {
          switch (observedBeginTime.type) {
            case 1:
              break;
            default:
              hasError = true;
              break;
          }
        }
        if (!hasError) {
          switch (activeDuration.type) {
            case 1:
            case 9:
              break;
            default:
              hasError = true;
              break;
          }
        }
        // repeatTimes should be literal.
        if (!hasError) {
          for (Enumeration enum3 = activeInterval.repeatTimes.elements(); enum3.hasMoreElements(); ) {
            switch (((TimeValue) enum3.nextElement()).type) {
              case 1:
                break;
              default:
                hasError = true;
                break;
            }
          }
        }
        // Returning here skips all remaining intervals and lifecycles.
        if (hasError) {
          MessageFormat formatter =
            new MessageFormat(messages.getString("h"));
          StringBuffer bufferB = new StringBuffer();
          bufferB.append(super.element.element.getNodeName());
          String elementId_ = super.element.elementId;
          if (elementId_ != null && !elementId_.equals("")) {
  	         bufferB.append(" " + "id" + "=\"" +
                  elementId_ + "\"");
          }
          log(
            3,
            0,
            formatter.format(new Object[] { bufferB }),
            super.element.element);
          super.element.dispose();
          return false;
        }

        Vector repeatTimes_ =
          activeInterval.elasIds;
        // firstElement throws NoSuchElementException when convertContexts is empty, so every
        // interval needs at least one context. Only that first occurrence is mapped here.
        ConvertContext convertContext =
          (ConvertContext) repeatTimes_.firstElement();
        TimeValue beginTime = activeInterval.computedBegin;
        // With one context, the occurrence ends at computedEndTime; otherwise it ends at the first
        // repeat time.
        TimeValue endTime = (repeatTimes_.size() == 1) ?
          activeInterval.activeEnd() :
          (TimeValue) activeInterval.repeatTimes.elementAt(0);
        switch (endTime.subtract(beginTime).type) {
          case 1:
				// The Insert is appended before the Delete, so the nodes the Delete removes are
				// inserted earlier in the command list.
				boolean success = createInsertMapping(convertContext);
				if (!success) {
					return success;
				}
				success = createDeleteMapping(convertContext);
				if (!success) {
					return success;
				}
            break;
          case 9:
            MessageFormat formatter =
              new MessageFormat(animationMessages.getString("c"));
            StringBuffer buffer = new StringBuffer();
            buffer.append(super.element.element.getNodeName());
            String elementId = super.element.elementId;
            if (elementId != null && !elementId.equals("")) {
    	         buffer.append(" " + "id" + "=\"" +
                    elementId + "\"");
            }
            // The second message argument is the computed begin time, not an end time.
            String ends = activeInterval.computedBegin.toString();
            log(
              2,
              0,
              formatter.format(new Object[] { buffer, ends }),
              super.element.element);
            break;
        }
      }
    }
    return true;
  }

  /**
   * Append an MPEG-4 <b>ROUTE</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>ROUTE</b> statement.
   * @param fromNode The source interchange node key.
   * @param toNode The destination interchange node key.
   * @param toField The destination interchange node field.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendValueRoute(Element element, String fromNode, String toNode, String toField) {
    // Create the common attributes.
    Element routeElement =
      super.element.document.createElement("ROUTE");
    // fromField is always value_changed, the interpolator's output, so fromNode is expected to
    // name an interpolator.
    routeElement.setAttribute("fromNode", fromNode);
    routeElement.setAttribute("fromField", "value_changed");
    routeElement.setAttribute("toNode", toNode);
    routeElement.setAttribute("toField", toField);
    element.appendChild(routeElement);
    return true;
  }

  /**
   * Append an MPEG-4 <b>ROUTE</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>ROUTE</b> statement.
   * @param fromNode The source interchange node key.
   * @param valueNode_ The object reference.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendValueRouteFromNode(Element element, String fromNode, AnimationNode valueNode_) {
    // Uses the target's plain node key, not a per-occurrence key.
    String nodeId_ = getNodeId();
    String toNode = valueNode_.getNodeKey(nodeId_);
    String toField = valueNode_.getFieldName(nodeId_);
    return appendValueRoute(element, fromNode, toNode, toField);
  }

  /**
   * Append an MPEG-4 <b>ROUTE</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>ROUTE</b> statement.
   * @param fromNode The source interchange node key.
   * @param valueNode_ The object reference.
   * @param convertContext The convert context.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendValueRouteAt(
    Element element,
    String fromNode,
    AnimationNode valueNode_,
    ConvertContext convertContext) {
    // The target node key depends on convertContext, so each occurrence can route to its own node
    // instance.
    String nodeId_ = getNodeId();
    String toNode = valueNode_.getNodeKeyAt(nodeId_, convertContext);
    String toField = valueNode_.getFieldName(nodeId_);
    return appendValueRoute(element, fromNode, toNode, toField);
  }

  /**
   * Append an MPEG-4 <b>Replace</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>Replace</b> statement.
   * @param valueNode_ The object reference.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendReplace(Element element, AnimationNode valueNode_) {
    // The value comes from getValue(nodeId) alone, so it is the same for every occurrence.
    String nodeId_ = getNodeId();
    String toNode = valueNode_.getNodeKey(nodeId_);
    String toField = valueNode_.getFieldName(nodeId_);
    String value = valueNode_.getValue(nodeId_);
    return appendReplaceNode(element, toNode, toField, value);
  }

  /**
   * Append an MPEG-4 <b>Replace</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>Replace</b> statement.
   * @param toNode The interchange node key.
   * @param toField The interchange node field.
   * @param value The value to set.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendReplaceNode(
    Element element, 
    String toNode, 
    String toField, 
    String value) {
    // Always returns true.
    Element replaceElement =
      super.element.document.createElement("Replace");
    replaceElement.setAttribute("atNode", toNode);
    replaceElement.setAttribute("atField", toField);
    replaceElement.setAttribute("value", value);
    element.appendChild(replaceElement);
    return true;
  }

  /**
   * Append an MPEG-4 <b>Replace</b> statement to the specified XMT-A subtree.
   * @param element The element to which to append the MPEG-4 <b>Replace</b> statement.
   * @param valueNode_ The object reference.
   * @param convertContext The convert context.
   * @return <code>true</code> if successful, else <code>false</code>.
   */
  private boolean appendReplaceAt(
    Element element, 
    AnimationNode valueNode_,
    ConvertContext convertContext) {
    // Only the node key varies with convertContext; the field and value match appendReplace.
    String nodeId_ = getNodeId();
    String atNode = valueNode_.getNodeKeyAt(nodeId_, convertContext);
    String atField = valueNode_.getFieldName(nodeId_);
    String value = valueNode_.getValue(nodeId_);
    return appendReplaceNode(element, atNode, atField, value);
  }

  /**
   * Get the element's MPEG-4 node id.
   * Used to generate the MPEG-4 ROUTE and Replace statements.
   * @return The MPEG-4 node id for the element.
   */
  public abstract String getNodeId();

  /**
   * Initialize the instance.
   * @param target The Xmto2Xmta converter.
   * @param element The XMT-O element.
   * @exception Exception Thrown if the element is not an animation element.
   */
  public void init(Xmto2XmtaConverter target, XmtElement element)
    throws Exception {

	int debugLevel = 1;
    String debugInfo =
      "AniAnimationElement.init()";

    // The base is initialised before the type check, so base state is already set when the
    // exception below is thrown.
    super.init(target, element);
    if (!(element instanceof AnimationElementNode)) {
    	if (debug) {
          log(debugLevel, 0, debugInfo + " - element=" + element + " is not an instance of AnimationElement");
        }
      // The exception carries an empty message; the reason appears only in the debug log.
      throw new Exception("");
    }
    animationElement = (AnimationElementNode) element;
    if (debug) {
      log(debugLevel, 0, debugInfo + " - treeAnimationElement_=" + animationElement);
    }
  }
}
