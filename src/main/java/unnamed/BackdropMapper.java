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
 * Maps one BackdropElement to timed XMT-A statements. It inserts and binds a Background2D, later
 * unbinds and deletes it, and, for a non-empty url, adds and removes the matching object
 * descriptor.
 */
public class BackdropMapper extends BackdropMapperBase 
{
   private static boolean logEnabled = false;

   /**
    * Set by init and null until then. Every add method dereferences it, so init must succeed
    * before applyMapping.
    */
   private BackdropElement backdrop = null;

   /**
    * Key "c" is used when no ancestor node id exists, and key "h" when the interval times cannot
    * be used.
    */
   private ResourceBundle messages = ResourceBundle.getBundle
            ("xmto2xmta.resources.Xmto2XmtaRes", 
                  Locale.getDefault());

   /***************************************************************
    * Insert the statements that disable the binding of a backdrop.
    * Insert the following XMT-A statements as children of the Backdrop:
    * <pre>
    * <par begin="t">
    * <Replace atNode="atNode"
    *          atField="set_bind"
    *          value="false" />
    * <Delete atNode="atNode" />
    * </par>
    * </pre>
    * Nothing is added for an indefinite end time.
    * <br>Arg1:  (ConvertContext)elasId -- (key,lifeCycleIndex, intervalIndex, repeatIndex)
    * <br>Return: true
    */
   private boolean addDisableBinding(ConvertContext elasId)
   {
      // -- Find the active interval information for the backdrop.
      ActiveInterval activeInterval = null;
      // The indices in elasId must be in range for the life cycles and intervals of elasId.elementKey;
      // otherwise elementAt throws ArrayIndexOutOfBoundsException.
      TimingTable timeContext = ((XmtElement)backdrop).context.timeScheduler;

      Vector lifeCycles = timeContext.getLifeCycles(elasId.elementKey);

      LifeCycle lifeCycle = (LifeCycle)lifeCycles.elementAt(elasId.lifeCycleIndex);

      activeInterval = (ActiveInterval)lifeCycle.intervals.
            elementAt(elasId.intervalIndex);

      // Determine the end time for the backdrop: the fill end time for the
      // last elasId, otherwise the repeat time of the repeat index.
      TimeValue endTime = null;

      int n = elasId.repeatIndex;

      // Repeat n ends where repeat n+1 begins. With repeatTimes [5, 10] and three elasIds, the
      // binding is disabled at 5, 10 and fillEndTime. repeatTimes must therefore hold at least
      // elasIds.size()-1 entries.
      if (activeInterval.elasIds.size() - 1 == n)
      {
         // Only this branch can yield the mode-9 early return below. doTimingMapping accepts mode
         // 9 for fillEndTime but only mode 1 for repeat times.
         endTime = activeInterval.fillEndTime;
      }
      else
      {
         endTime = (TimeValue) activeInterval.repeatTimes.elementAt(n);
      }

      // Do not put out information for an indefinite disable binding time
      if (endTime.type == 9)
      {
         return true;
      }

      // -- Add the disable data.

      Document document = super.element.document;

      // --- Create the par, Replace, and Delete elements for the disable binding attribute

      // Synchronize the disable statements to the end time
      Element parElement = document.createElement
         ("par");

      String attrValue = TimeFormatter.formatTime(endTime.value);

      parElement.setAttribute("begin", attrValue);

      // The par goes through addChild, like the insert par. The object descriptor pars go through
      // addTailChild instead.
      backdrop.addChild(parElement);

      // Add the Replace element with disable binding
      Element replaceElement = document.createElement
         ("Replace");
      
      // The same node id as the DEF written by addInsertBackground for this elasId, so Replace and
      // Delete target the inserted Background2D.
      String atNode = backdrop.nodeId(elasId);

      replaceElement.setAttribute("atNode", atNode);

      replaceElement.setAttribute("atField", 
                                  "set_bind");

      replaceElement.setAttribute("value",
                                  "false");

      parElement.appendChild(replaceElement);

      // Add the Delete element
      Element deleteElement = document.createElement
         ("Delete");
      
      // Delete comes after the Replace in the same par, so the node is unbound and then removed at
      // one time.
      deleteElement.setAttribute("atNode", atNode);

      parElement.appendChild(deleteElement);

      return true;

   }

   /***************************************************************
    * Insert the ObjectDescriptorRemove element
    * <pre>
    * <par begin="t">
    * <ObjectDescriptorRemove objectDescriptorId="anOdId" />
    * </par>
    * </pre>
    * as a child of the Backdrop.
    * Nothing is added for an indefinite end time.
    * <br>Arg1:  (ConvertContext)elasId -- (key,lifeCycleIndex, intervalIndex, repeatIndex)
    * <br>Return: true
    */
   private boolean addObjectDescriptorRemove(ConvertContext elasId)
   {
      // -- Find the active interval information for the backdrop.
      ActiveInterval activeInterval = null;
      TimingTable timeContext = ((XmtElement)backdrop).context.timeScheduler;

      Vector lifeCycles = timeContext.getLifeCycles(elasId.elementKey);

      LifeCycle lifeCycle = (LifeCycle)lifeCycles.elementAt(elasId.lifeCycleIndex);

      activeInterval = (ActiveInterval)lifeCycle.intervals.
            elementAt(elasId.intervalIndex);

      // Determine the end time for the media: the observed begin time
      // resolved by the active duration for the last elasId, otherwise the
      // repeat time of the repeat index.
      TimeValue endTime = null;

      int n = elasId.repeatIndex;

      if (activeInterval.elasIds.size() - 1 == n)
      {
         // For the last elasId the end comes from observedBeginTime resolved by activeDuration,
         // not from fillEndTime as in addDisableBinding. activeDuration may be mode 9, which leads
         // to the early return below.
         endTime = activeInterval.observedBegin.
            add(activeInterval.activeDuration);
      }
      else
      {
         endTime = (TimeValue) activeInterval.repeatTimes.elementAt(n);
      }

      // Do not put out information for an indefinite end time
      if (endTime.type == 9)
      {
         return true;
      }

      Document document = super.element.document;

      // Synchronize the objectDescriptor statements to the end time
      Element parElement = document.createElement
         ("par");

      String attrValue = TimeFormatter.formatTime(endTime.value);

      parElement.setAttribute("begin", attrValue);

      // Added through addTailChild, as is the ObjectDescriptorUpdate par.
      backdrop.addTailChild(parElement);

      // Add ObjectDescriptorRemove element

      Element odRemoveElement = document.createElement
         ("ObjectDescriptorRemove");
      
      // Associate the instance of the ObjectDescriptor with the media object
      String odId = backdrop.objectId(elasId);

      // Must equal the objectDescriptorID written by addObjectDescriptorUpdate for the same
      // elasId. Both come from backdrop.objectId(elasId).
      odRemoveElement.setAttribute("objectDescriptorId",
                                   odId);

      parElement.appendChild(odRemoveElement);

      return true;
   }

   /***************************************************************
    * Insert the Background2D element and bind it
    * <pre>
    * <par begin="t">
    * <Insert  atNode="parentNodeName">
    *    <Background2D DEF="backdropName"
    *                backColor="0 0 0"
    *                url="od://anObjectDescriptor" />
    * </Insert>
    * <Replace atNode="backdropName"
    *          atField="set_bind"
    *          value="true" />
    * </par>
    * </pre>
    * into the tree.
    * <br>Arg1: (ConvertContext)elasId Contains keys which indicate the animation context (time interval)
    *           corresponding to one of the ActiveInterval beginTimes.
    * <br>Return: true  if successful
    *             false if no ancestor node with a node id is found
    */
   private boolean addInsertBackground(ConvertContext elasId)
   {
      Document document = ((XmtElement)backdrop).document;

      Hashtable xmtaNodesById =
         ((XmtElement)backdrop).elementsByName;

      AtNodeElement myParent = null;

      // The search starts at the parent, so the backdrop itself is never taken as the insertion
      // point.
      TreeNode2 treeNode = ((TreeNode2) backdrop).parent;

      // Find the nearest ancestor AtNodeElement.
      while (treeNode != null)
      {
         if (treeNode instanceof AtNodeElement)
         {
            myParent = (AtNodeElement) treeNode;
            break;
         }

         treeNode = treeNode.parent;
      }

      String viewpointNodeId = null;

      if (myParent != null)
      {
         viewpointNodeId = myParent.getAtNodeValue();
      }

      // Either no AtNodeElement ancestor exists or it has no node id. The Insert would then have
      // no atNode, so the error is logged and no statements are added.
      if (myParent == null || viewpointNodeId == null)
      {
         Format formatter = new MessageFormat(messages.getString("c"));

         StringBuffer buffer = new StringBuffer();

         buffer.append(super.element.element.getNodeName());

         String idAttr = super.element.elementId;

         if (idAttr != null && !idAttr.equals(""))
         {
            buffer.append(" ").append("id").append("=\"").
               append(idAttr).append("\"");
         }

         log(3, 0,
             formatter.format(new Object[] {buffer}), 
             super.element.element);

         // Returning false after dispose makes doTimingMapping stop for every remaining elasId and
         // interval.
         backdrop.dispose();

         return false;
      }

      // Get the node id for the backdrop
      String backdropNodeId = backdrop.nodeId(elasId);

      Element parElement = document.createElement
         ("par");

      // The par is attached before it is filled. Children and attributes added later still appear
      // in the output because the same DOM element is modified.
      backdrop.addChild(parElement);

      // -- Find the active interval information for the backdrop object.

      TimingTable timeContext = ((XmtElement)backdrop).context.timeScheduler;

      Vector lifeCycles = timeContext.getLifeCycles(elasId.elementKey);

      LifeCycle lifeCycle = (LifeCycle)lifeCycles.
         elementAt(elasId.lifeCycleIndex);

      ActiveInterval activeInterval = (ActiveInterval)lifeCycle.
         intervals.elementAt(elasId.intervalIndex);

      // Determine the begin time. This is either the observed begin time or
      // the repeat time corresponding to the repeat index of the elasId.

      TimeValue beginTime = null;

      int n = elasId.repeatIndex;

      // Repeat 0 starts at the observed begin, and repeat n starts at repeatTimes[n-1]. With
      // repeatTimes [5, 10], the three repeats start at observedBeginTime, 5 and 10.
      if (n == 0)
      {
         beginTime = activeInterval.observedBegin;
      }
      else
      {
         // nth repeat corresponds to n-1 elasId
         beginTime = (TimeValue) activeInterval.repeatTimes.elementAt(n-1);
      }

      String attrValue = TimeFormatter.formatTime(beginTime.value);

      parElement.setAttribute("begin", attrValue);

      // -- Add the backdrop element within the par group.

      // Create the Insert element
      Element insertElement = document.createElement("Insert");
      
      // The Background2D is inserted under the node of the nearest AtNodeElement ancestor.
      insertElement.setAttribute("atNode", viewpointNodeId);

      parElement.appendChild(insertElement);


      // Create the Background2D element itself
      Element backdropElement = document.createElement
         ("Background2D");
      
      backdropElement.setAttribute("DEF",
                                   backdropNodeId);

      // Add the element to the lookup table by node id
      xmtaNodesById.put(backdropNodeId, backdropElement);

      insertElement.appendChild(backdropElement);

      // -- Add the backdropElement attributes.

      // Set the backColor attribute
      String backColor = backdrop.backColor;

      if (backColor != null)
      {
         String backColorAttr = backdropElement.
            getAttribute("backColor");

         if (backColorAttr == null || !backColorAttr.equals(backColor))
         {
            backdropElement.setAttribute("backColor",
                                        backColor);
         }
      }
      // Add the url attribute for a non-empty url
      String url = backdrop.url();

      if (url != null && !url.equals(""))
      {
         String odId = backdrop.objectId(elasId);

         StringBuffer sb = new StringBuffer();

         // Refers to the ObjectDescriptor that addObjectDescriptorUpdate creates with the same
         // objectId(elasId).
         sb.append("od://").append(odId);

         backdropElement.setAttribute("url", 
                                      sb.toString());
      }

      // -- Add the Replace element with set_bind true

      Element replaceElement = document.createElement
         ("Replace");

      // The Replace names the DEF defined by the Insert above, so it follows the Insert in the
      // par.
      parElement.appendChild(replaceElement);

      replaceElement.setAttribute("atNode", 
                                  backdropNodeId);

      replaceElement.setAttribute("atField", 
                                  "set_bind");

      replaceElement.setAttribute("value",
                                  "true");

      return true;
   } 


   /***************************************************************
    * Insert object descriptor information into the tree.
    * <pre>
    *    <par begin="t">
    *    <ObjectDescriptorUpdate>
    *          <OD>
    *            <ObjectDescriptor objectDescriptorID="theObjectDescriptor">
    *               <Descr>
    *                 <esDescr>
    *                   <ES_Descriptor ES_ID="theEsDescriptor">
    *                      <decConfigDescr>
    *                         <DecoderConfigDescriptor bufferSizeDB="auto"
    *                                                      objectTypeIndication="..."
    *                                                      streamType="...">
    *                            <decSpecificInfo>
    *                               <DecoderSpecificInfo type="auto" />
    *                            </decSpecificInfo>
    *                         </DecoderConfigDescriptor>
    *                      </decConfigDescr>
    *                      <slConfigDescr>
    *                         <SLConfigDescriptor>
    *                            <custom useAccessUnitStartFlag="true"
    *                                    timeStampResolution="auto"
    *                                    timeStampLength="auto" />
    *                         </SLConfigDescriptor>
    *                      </slConfigDescr>
    *                      <StreamSource url="theObjectUrl" />
    *                   </ES_Descriptor>
    *                 </esDescr>
    *               </Descr>
    *            </ObjectDescriptor>
    *         </OD>
    *    </ObjectDescriptorUpdate>
    *    </par>
    * </pre>
    *
    * <br>Arg1: (ConvertContext)elasId Contains keys which indicate the animation context (time interval)
    *           corresponding to one of the ActiveInterval beginTimes.
    * <br>Return: true  if successful
    *             false if no ancestor node with a node id is found
    */
   private boolean addObjectDescriptorUpdate(ConvertContext elasId)
   {
      Document document = ((XmtElement)backdrop).document;

      Hashtable elementsByName = ((XmtElement)backdrop).elementsByName;

      AtNodeElement myParent = null;

      TreeNode2 treeNode = ((TreeNode2) backdrop).parent;

      // Find the nearest ancestor AtNodeElement.
      while (treeNode != null)
      {
         if (treeNode instanceof AtNodeElement)
         {
            myParent = (AtNodeElement) treeNode;
            break;
         }

         treeNode = treeNode.parent;
      }

      String viewpointNodeId = null;

      if (myParent != null)
      {
         viewpointNodeId = myParent.getAtNodeValue();
      }

      if (myParent == null || viewpointNodeId == null)
      {
         Format formatter = new MessageFormat(messages.getString("c"));

         StringBuffer buffer = new StringBuffer();

         buffer.append(super.element.element.getNodeName());

         String idAttr = super.element.elementId;

         if (idAttr != null && !idAttr.equals(""))
         {
            buffer.append(" ").append("id").append("=\"").
               append(idAttr).append("\"");
         }

         log(3, 0,
             formatter.format(new Object[] {buffer}), 
             super.element.element);

         backdrop.dispose();

         return false;
      }

      Element parElement = document.createElement
         ("par");

      // Added through addTailChild, unlike the Insert par, which uses addChild.
      backdrop.addTailChild(parElement);

      // -- Find the active interval information for the backdrop object.

      TimingTable timeContext = ((XmtElement)backdrop).context.timeScheduler;

      Vector lifeCycles = timeContext.getLifeCycles(elasId.elementKey);

      LifeCycle lifeCycle = (LifeCycle)lifeCycles.
         elementAt(elasId.lifeCycleIndex);

      ActiveInterval activeInterval = (ActiveInterval)lifeCycle.
         intervals.elementAt(elasId.intervalIndex);

      // Determine the begin time. This is either the computed begin time or
      // the repeat time corresponding to the repeat index of the elasId.

      TimeValue beginTime = null;

      int n = elasId.repeatIndex;

      if (n == 0)
      {
         // Uses computedBeginTime, whereas the Insert uses observedBeginTime. doTimingMapping
         // requires mode 1 for both.
         beginTime = activeInterval.computedBegin;

         // A begin that isZero(0L) reports is replaced by a new TimeValue(0) before it is
         // formatted.
         if (beginTime.isZero(0L))
         {
            beginTime = new TimeValue(0);
         }
      }
      else
      {
         // nth repeat corresponds to n-1 elasId
         beginTime = (TimeValue) activeInterval.repeatTimes.elementAt(n-1);
      }

      String attrValue = TimeFormatter.formatTime(beginTime.value);

      parElement.setAttribute("begin", attrValue);

      Node tmpElement = null;

      // -- Add the ObjectDescriptorUpdate element hierarchy.

      // Add ObjectDescriptorUpdate element

      Element topElement = document.createElement
         ("ObjectDescriptorUpdate");

      // appendChild returns the appended node, so each assignment to tmpElement descends one
      // level. This chains par > ObjectDescriptorUpdate > OD > ObjectDescriptor > Descr > esDescr
      // > ES_Descriptor > decConfigDescr > DecoderConfigDescriptor > decSpecificInfo >
      // DecoderSpecificInfo.
      tmpElement = parElement.appendChild(topElement);
         
      // Add OD element

      topElement = document.createElement("OD");

      tmpElement = tmpElement.appendChild(topElement);
         
      // Add ObjectDescriptor element

      topElement = document.createElement
         ("ObjectDescriptor");

      String odId = backdrop.objectId(elasId);

      // Associate the instance of the ObjectDescriptor with the media object
      topElement.setAttribute("objectDescriptorID",
                              odId);

      // Add the element to the lookup table for object descriptor ids
      elementsByName.put(odId, topElement);

      tmpElement = tmpElement.appendChild(topElement);

      // Add Descr element

      topElement = document.createElement("Descr");

      tmpElement = tmpElement.appendChild(topElement);
         
      // Add esDescr element

      topElement = document.createElement("esDescr");

      tmpElement = tmpElement.appendChild(topElement);
         
      // Add ES_Descriptor

      topElement = document.createElement
         ("ES_Descriptor");

      // Kept so that slConfigDescr and StreamSource can be attached as siblings of decConfigDescr
      // rather than inside the chain.
      Element esDescriptorElement = topElement;

      // Node ids, descriptor ids and ES ids share one table, so equal strings from different
      // sources overwrite each other.
      String esId = backdrop.esId(elasId);

      topElement.setAttribute("ES_ID", esId);

      // Add the element to the lookup table by ES id
      elementsByName.put(esId, topElement);

      tmpElement = tmpElement.appendChild(topElement);

      // Add decConfigDescr

      topElement = document.createElement
         ("decConfigDescr");

      tmpElement = tmpElement.appendChild(topElement);
         
      // Compute the media type from the codec information
      String codecInfo = backdrop.codecInfo();

      MediaObjectInformation mediaInfo =
         new MediaObjectInformation(codecInfo);

      // Add DecoderConfigDescriptor

      topElement = document.createElement
         ("DecoderConfigDescriptor");

      topElement.setAttribute("bufferSizeDB", 
                              "auto");

      topElement.setAttribute("objectTypeIndication", 
                              Integer.toString(mediaInfo.getWidth()));

      topElement.setAttribute("streamType", 
                              Integer.toString(mediaInfo.getHeight()));

      tmpElement = tmpElement.appendChild(topElement);
         
      // Add decSpecificInfo

      topElement = document.createElement
         ("decSpecificInfo");

      tmpElement = tmpElement.appendChild(topElement);
         
      // Add DecoderSpecificInfo

      topElement = document.createElement
         ("DecoderSpecificInfo");

      topElement.setAttribute("type", 
                              "auto");

      tmpElement = tmpElement.appendChild(topElement);

      // Add slConfigDescr

      topElement = document.createElement
         ("slConfigDescr");

      // Appended to ES_Descriptor, not to tmpElement, which at this point is DecoderSpecificInfo.
      tmpElement = esDescriptorElement.appendChild(topElement);

      // Add SLConfigDescriptor

      topElement = document.createElement
         ("SLConfigDescriptor");

      tmpElement = tmpElement.appendChild(topElement);

      // Add custom

      topElement = document.createElement
         ("custom");

      topElement.setAttribute("useAccessUnitStartFlag", 
                              "true");

      topElement.setAttribute("timeStampResolution", 
                              "auto");

      topElement.setAttribute("timeStampLength", 
                              "auto");

      tmpElement = tmpElement.appendChild(topElement);


      // Add StreamSource

      topElement = document.createElement
         ("StreamSource");

      // Called only for a non-empty url, as doTimingMapping checks before the call.
      String url = backdrop.url();

      String nodeUrl = "";

      // Prefix a relative url with the output name
      if (!PathUtils.isAbsolute(url))
      {
         // No separator is inserted. With outputName "out/" and url "img\a.png", the result
         // becomes "out/img/a.png" after the replace below.
         nodeUrl += super.element.
            context.outputName;
      }

      nodeUrl += url;

      nodeUrl = nodeUrl.replace('\\', '/');

      topElement.setAttribute("url", nodeUrl);

      // StreamSource is the last child of ES_Descriptor, after decConfigDescr and slConfigDescr.
      esDescriptorElement.appendChild(topElement);

      return true;

   }

   public void applyMapping() 
   {
      if (logEnabled)
      {
         log(1, 0,
               "AugBackdrop.doMapping() - entered " +
               "convertElement=" + super.element);
      }

      boolean result = true;

      // Failures are logged and the element disposed inside doTimingMapping. This method returns
      // nothing to its caller.
      result = doTimingMapping();

      if (logEnabled)
      {
         log(1, 0,
               "AugBackdrop.doMapping() - exiting " +
               "success=" + result);
      }
   }

   /***************************************************************
    * Create the timing elements and statements for the backdrop element.
    * The following statements are generated for each elasId on the way in:
    * <pre>
    * <par begin="t">
    *    <Insert  atNode="parentNodeName">
    *       <Background2D DEF="backdropName"
    *                        backColor="0 0 0"
    *                        url="od://anObjectDescriptor" />
    *    </Insert>
    *    <Replace atNode="backdropName"
    *             atField="set_bind"
    *             value="true" />
    * </par>
    * </pre>
    * <p>
    * The following statements are generated for each elasId on the way out:
    * <pre>
    * <par begin="t">
    * <Replace atNode="backdropName"
    *          atField="set_bind"
    *          value="false" />
    * <Delete atNode="backdropName" />
    * </par>
    * </pre>
    * <p>
    * For a non-empty url an ObjectDescriptorUpdate and an
    * ObjectDescriptorRemove are added as well.
    */
   private boolean doTimingMapping()
   {
      if (logEnabled)
      {
         log(1, 0,
             "AugBackdrop.doTimingMapping() - entered", 
             super.element.element);
      }

      // -- Get the life cycles of the element.

      Vector lifeCycles = super.element.context.
         timeScheduler.getLifeCycles
            (super.element.key);

      // Diagnostic dump only. Nothing here changes the mapping below.
      if (logEnabled)
      {
         int lifeCycleIndex = 0;

         Enumeration enumeration1 = lifeCycles.elements();

         // Iterate through the life cycles

         while (enumeration1.hasMoreElements())
         {
            LifeCycle lifeCycle = (LifeCycle)enumeration1.nextElement();

            int index = 0;

            Enumeration enumeration2 = lifeCycle.intervals.
               elements();

            while (enumeration2.hasMoreElements())
            {
               ActiveInterval activeInterval =
                  (ActiveInterval)enumeration2.nextElement();

               StringBuffer buf = new StringBuffer();

               buf.append("AugBackdrop.doTimingMapping() -");

               buf.append(" <").append(super.element.element.getNodeName());

               String idAttr = super.element.elementId;

               if (idAttr != null && !idAttr.equals(""))
               {
                  buf.append(" id=").append(idAttr);
               }

               buf.append(">");

               buf.append(" lifeCycle[").append(lifeCycleIndex).append("]");

               buf.append(" activeInterval[").append(index).append("]");

               buf.append(" computedBeginTime=").
                  append(activeInterval.computedBegin);

               buf.append(" observedBeginTime=").
                  append(activeInterval.observedBegin);

               buf.append(" intrinsicDuration=").
                  append(activeInterval.intrinsic);

               buf.append(" activeDuration=").
                  append(activeInterval.activeDuration);

               buf.append(" fillEndTime=").
                  append(activeInterval.fillEndTime);

               // Display the parent elasId
               ConvertContext elasId = lifeCycle.parentId;

               buf.append(" parentElasId=(");

               if (elasId == null)
               {
                  buf.append("null");
               }
               else
               {
                  buf.append(elasId.elementKey);
                  buf.append(",").append(elasId.lifeCycleIndex);
                  buf.append(",").append(elasId.intervalIndex);
                  buf.append(",").append(elasId.repeatIndex);
               }

               buf.append(")");

               // Display the repeat times
               Enumeration enumeration3 = activeInterval.repeatTimes.
                  elements();

               while (enumeration3.hasMoreElements())
               {
                  TimeValue repeatTime =
                     (TimeValue) enumeration3.nextElement();

                  buf.append(" repeatTime=").append(repeatTime);
               }

               // Display the elasIds
               Enumeration enumeration4 =
                  activeInterval.elasIds.elements();

               while (enumeration4.hasMoreElements())
               {
                  elasId = (ConvertContext)enumeration4.nextElement();

                  buf.append(" elasId=(").append(elasId.elementKey);
                  buf.append(",").append(elasId.lifeCycleIndex);
                  buf.append(",").append(elasId.intervalIndex);
                  buf.append(",").append(elasId.repeatIndex);
                  buf.append(")");
               }

               // Log the message
               log(1, 0, buf.toString(), 
                   super.element.element);

               index++;
            }

            lifeCycleIndex++;
         }
      }

      ActiveInterval activeInterval = null;

      // Iterate through the life cycles
      Enumeration enumeration1 = lifeCycles.elements();

      while (enumeration1.hasMoreElements())
      {
         LifeCycle lifeCycle = (LifeCycle)enumeration1.nextElement();

         Enumeration enumeration2 = lifeCycle.intervals.
            elements();

         while (enumeration2.hasMoreElements())
         {
            activeInterval = (ActiveInterval)enumeration2.nextElement();

            boolean fail = false;

            // Make sure there is no null object. The modes are checked below.

            TimeValue computedBeginTime =
               activeInterval.computedBegin;

            TimeValue observedBeginTime =
               activeInterval.observedBegin;

            TimeValue activeDuration =
               activeInterval.activeDuration;

            TimeValue fillEndTime =
               activeInterval.fillEndTime;

            // A missing time fails the interval before any mode is read.
            if (computedBeginTime == null || observedBeginTime == null
                || fillEndTime == null || activeDuration == null)
            {
               fail = true;
            }

            // Check the computed begin time mode
            if (!fail)
            {
               // Accepted modes are mode 1 for both begin times and for each repeat time, and mode
               // 1 or 9 for activeDuration and fillEndTime. The add methods rely on this.
               switch(computedBeginTime.type)
               {
                  case 1:
                     break;

                  default:
                     fail = true;
               }
            }

            // Check the observed begin time mode
            if (!fail)
            {
               switch(observedBeginTime.type)
               {
                  case 1:
                     break;
               
                  default:
                     fail = true;
               }
            }

            // Check the activeDuration mode
            if (!fail)
            {
               switch(activeDuration.type)
               {
                  case 1:
                  case 9:
                     break;

                  default:
                     fail = true;
               }
            }

            // Check the fillEndTime mode
            if (!fail)
            {
               switch(fillEndTime.type)
               {
                  case 1:
                  case 9:
                     break;

                  default:
                     fail = true;
               }
            }

            // Check the repeat times mode
            if (!fail)
            {
               Enumeration e = activeInterval.repeatTimes.elements();

               while (e.hasMoreElements())
               {
                  TimeValue repeatTime = (TimeValue) e.nextElement();

                  switch(repeatTime.type)
                  {
                     case 1:
                        break;
                  
                     default:
                        fail = true;
                  }
               }
            }

            // If unable to compute start and end times then
            // report a timing error and stop.
            if (fail)
            {
               Format formatter = new MessageFormat(messages.getString("h"));

               StringBuffer buffer = new StringBuffer();

               buffer.append(super.element.element.getNodeName());

               String idAttr = super.element.elementId;

               if (idAttr != null && !idAttr.equals(""))
               {
                  buffer.append(" ").append("id").append("=\"").
                     append(idAttr).append("\"");
               }

               log(3, 0,
                   formatter.format(new Object[] {buffer}), 
                   super.element.element);

               // Disposes the whole element and returns. Intervals after the failing one are not
               // mapped, but statements added for earlier intervals were already created.
               super.element.dispose();

               if (logEnabled)
               {
                  log(1, 0,
                      "AugBackdrop.doTimingMapping() - exiting " +
                      "success=false");
               }

               return false;
            }

            // -- Add the insert and disable binding info for each
            //      animation context defined by the time interval.

            Enumeration enumeration3 = activeInterval.elasIds.
               elements();

            // For each elasId the order is insert, disable, then descriptor update and remove. Any
            // false return stops the whole mapping.
            while (enumeration3.hasMoreElements())
            {
               ConvertContext elasId =
                  (ConvertContext)enumeration3.nextElement();

               // Add the insert statements - a set_bind
               boolean success = addInsertBackground(elasId);

               if (!success)
               {
                  if (logEnabled)
                  {
                     log(1, 0,
                         "AugBackdrop.doTimingMapping() - exiting " +
                         "success=false");
                  }

                 return success;
               }

               // Add the disable (XMT-A statements)
               success = addDisableBinding(elasId);

               if (!success)
               {
                  if (logEnabled)
                  {
                     log(1, 0,
                         "AugBackdrop.doTimingMapping() - exiting " +
                         "success=false");
                  }

                  return success;
               }

               // -- Add the media node within an object descriptor.

               String url = backdrop.url();

               if (url != null && !url.equals(""))
               {
                  // Add an ObjectDescriptorUpdate element
                  success = addObjectDescriptorUpdate(elasId);

                  if (!success)
                  {
                     if (logEnabled)
                     {
                        log(1, 0,
                            "AugBackdrop.doTimingMapping() - exiting " +
                            "success=false");
                     }

                     return success;
                  }

                  // Add an ObjectDescriptorRemove element
                  success = addObjectDescriptorRemove(elasId);

                  if (!success)
                  {
                     if (logEnabled)
                     {
                        log(1, 0,
                            "AugBackdrop.doTimingMapping() - exiting " +
                            "success=false");
                     }

                     return success;
                  }
               }

            }
         }
      }

      if (logEnabled)
      {
         log(1, 0,
             "AugBackdrop.doTimingMapping() - exiting " +
             "success=true");
      }

      return true;
   }

   public void init(Xmto2XmtaConverter aContext,
                    XmtElement aTreeNode) throws Exception
   {
      super.init(aContext, aTreeNode);

      // super.init runs first, so the base state is set even when this throws.
      if (aTreeNode instanceof BackdropElement)
         backdrop = (BackdropElement)aTreeNode;
      else
      {
         if (logEnabled)
         {
            log(1, 0,
               "AugBackdrop.init() - element=" + aTreeNode + " is not an instance of backdrop");
         }

         // The exception has an empty message, and the reason is logged only when logEnabled is
         // set.
         throw new Exception("");
      }

      if (logEnabled)
      {
         log(1, 0,
            "AugBackdrop.init() - treeBackdrop_ =" + backdrop);
      }
   }

   public String toString()
   {
      return "<backdrop>" + super.toString() + "</backdrop>";
   }
}
