/*
 * Converts a use element whose target is a texture into timed replacements of a target node's
 * texture and textureTransform fields. applyMapping finds the nearest enclosing timing element and
 * walks every active interval of its life cycles, checking each interval's times. For each context
 * an interval lists, convertReference writes a par that begins at that interval's start and holds
 * two Replace elements, which point at the texture and at its transform by USE. init must run
 * first: it sets useNode and textureNode, which every later step reads, and it rejects a use
 * element whose target is not a texture.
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

public class TextureUseConverter extends MediaConverterBase {

	/**
	 * If true, trace information is logged.
	 */
	private static boolean debugLog = false;

	/**
	 * An XmtElement which corresponds to an XMT use element.
	 */
	private UseElement useNode = null;

	/**
	 * XmtElement which cooresponds to an XMT texture element.
	 */
	private TextureElement textureNode = null;

	/**
	 * The ResourceBundle object for labels about error log
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

	/**
	 * The method adds a par element which replaces the texture and textureTransform
	 * fields of the target node with USEs of the referenced texture.
	 *
	 * @param	parentContext	information of parent elas
	 * @return			true for no error or false for error
	 */
	public boolean convertReference(ConvertContext parentContext) {
		Document doc = useNode.document;
		// get block information
		TimingTable timing = useNode.context.timeScheduler;
		// The context's element key, lifeCycleIndex and intervalIndex select one interval; an
		// index out of range makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
		Vector container = timing.getLifeCycles(parentContext.elementKey);
		LifeCycle timingContainer = (LifeCycle)container.elementAt(parentContext.lifeCycleIndex);
		Vector intervals = timingContainer.intervals;
		ActiveInterval atomBlock = (ActiveInterval)intervals.elementAt(parentContext.intervalIndex);
		TimeValue atomStartTime = null;
		// Repeat index 0 uses the observed begin, and index n uses repeat time n-1, so index 1
		// reads the first stored repeat time.
		if (parentContext.repeatIndex == 0) {
			atomStartTime = atomBlock.observedBegin;
		} else {
			atomStartTime = (TimeValue)atomBlock.repeatTimes.elementAt(parentContext.repeatIndex - 1);
		}
		/*
		 * add element
		 * <par begin="">
		 * 	<Replace atNode="" atField="texture">
		 * 		<ImageTexture USE=""> or <MovieTexture USE="">
		 * 	<Replace atNode="" atField="textureTransform">
		 * 		<TextureTransform USE="">
		 * </par>
		 */
		// setup par element
		Element parNode = doc.createElement("par");
		// The par is attached under the use node, and both Replace elements go inside it, so they
		// share one begin time.
		useNode.addChild(parNode);
		String begin = TimeFormatter.format(atomStartTime.value);
		parNode.setAttribute("begin",begin);
		// setup Replace element
		Element replaceNode = doc.createElement("Replace");
		// The target id comes from a MaterialResolver lookup; when nothing resolves, atNode is
		// written as an empty string.
		replaceNode.setAttribute("atNode",getTargetNodeId(parentContext));
		replaceNode.setAttribute("atField","texture");
		parNode.appendChild(replaceNode);
		// setup ImageTexture or MovieTexture element
		Element imageTextureNode = null;
		Element movieTextureNode = null;
		// The texture's media file is classified here to decide which texture element the USE
		// should name.
		MediaObjectInformation mediaObject = new MediaObjectInformation(textureNode.getMediaFile());
		// media type 3 is written as ImageTexture, every other type as MovieTexture
		if (mediaObject.getMediaType() == 3) {
			imageTextureNode = doc.createElement("ImageTexture");
		} else {
			movieTextureNode = doc.createElement("MovieTexture");
		}
		// Exactly one of the two elements was created above, so this null test selects it.
		if (imageTextureNode != null) {
			// Both branches take the USE value from textureName(null), so only the element name
			// differs between them.
			imageTextureNode.setAttribute("USE",textureNode.textureName(null));
			replaceNode.appendChild(imageTextureNode);
		} else {
			movieTextureNode.setAttribute("USE",textureNode.textureName(null));
			replaceNode.appendChild(movieTextureNode);
		}
		// setup Replace element
		Element transformReplaceNode = doc.createElement("Replace");
		transformReplaceNode.setAttribute("atNode",getTargetNodeId(parentContext));
		transformReplaceNode.setAttribute("atField","textureTransform");
		parNode.appendChild(transformReplaceNode);
		// setup TextureTransform element
		Element textureTransformNode = doc.createElement("TextureTransform");
		textureTransformNode.setAttribute("USE",textureNode.transformName(null));
		transformReplaceNode.appendChild(textureTransformNode);
		// Every path returns true.
		return true;
	} // convertReference()

	/**
	 * The method adjusts individual attributes relating to timing.
	 */
	public void applyMapping() {
		if (debugLog) {
			log(1,0,new StringBuffer("UseTexture.doMapping() - entered convertElement=").append(element).toString());
		}

		// The outcome is logged only when tracing is on; callers get no result.
		boolean success = doTimingMapping();

		if (debugLog) {
			log(1,0,new StringBuffer("UseTexture.doMapping() - exiting success=").append(success).toString());
		}
	} // applyMapping()

	/**
	 * The method converts time attributes of the use node in xmta.
	 *
	 * @return	true for no error or false for error
	 */
	private boolean doTimingMapping() {
		if (debugLog) {
			log(1,0,"UseTexture.doTimingMapping() - entered",element.element);
		}

		// get the timing node
		TimingTable timeTable = useNode.context.timeScheduler;
		// Walks up the parents to the nearest TimingElement; without one it returns false, writes
		// nothing and logs no error.
		TreeNode2 n = useNode.parent;
		while (n != null && !(n instanceof TimingElement)) {
			n = n.parent;
		}
		if (n == null) {
			return false;
		}
		XmtElement timing = (XmtElement)n;
		Vector containers = timeTable.getLifeCycles(timing.key);
		// Trace only: writes one line per interval with its times, its parent context and its
		// listed contexts, each printed as (key,lifeCycle,interval,repeat).
		if (debugLog) {
			int lifeCycle = 0;
			for (Enumeration ee1 = containers.elements(); ee1.hasMoreElements();lifeCycle++) {
				LifeCycle tc = (LifeCycle)ee1.nextElement();
				int ai = 0;
				for (Enumeration ee2 = tc.intervals.elements(); ee2.hasMoreElements();ai++) {
					ActiveInterval tb = (ActiveInterval)ee2.nextElement();
					StringBuffer s = new StringBuffer();
					s.append("UseTexture.doTimingMapping() -");
					s.append(" <").append(useNode.element.getNodeName());
					String id = useNode.elementId;
					if (id != null && !id.equals("")) {
						s.append(" id=").append(id);
					}
					s.append(">");
					s.append(" parent=<").append(timing.element.getNodeName());
					id = timing.elementId;
					if (id != null && !id.equals("")) {
						s.append(" id=").append(id);
					}
					s.append(">");
					s.append(" lifeCycle[").append(lifeCycle).append("]");
					s.append(" activeInterval[").append(ai).append("]");
					s.append(" computedBeginTime=").append(tb.computedBegin);
					s.append(" observedBeginTime=").append(tb.observedBegin);
					s.append(" intrinsicDuration=").append(tb.intrinsic);
					s.append(" activeDuration=").append(tb.activeDuration);
					s.append(" fillEndTime=").append(tb.fillEndTime);
					ConvertContext elasId = tc.parentId;
					s.append(" parentElasId=(");
					if (elasId == null) {
						s.append("null");
					} else {
						s.append(elasId.elementKey);
						s.append(",").append(elasId.lifeCycleIndex);
						s.append(",").append(elasId.intervalIndex);
						s.append(",").append(elasId.repeatIndex);
					}
					s.append(")");
					for (Enumeration rit = tb.repeatTimes.elements(); rit.hasMoreElements();) {
						TimeValue rt = (TimeValue)rit.nextElement();
						s.append(" repeatTime=").append(rt);
					}
					for (Enumeration eit = tb.elasIds.elements(); eit.hasMoreElements();) {
						elasId = (ConvertContext)eit.nextElement();
						s.append(" elasId=(").append(elasId.elementKey);
						s.append(",").append(elasId.lifeCycleIndex);
						s.append(",").append(elasId.intervalIndex);
						s.append(",").append(elasId.repeatIndex);
						s.append(")");
					}
					log(1,0,s.toString(),((XmtElement)useNode).element);
				}
			}
		}
		for (Enumeration ee1 = containers.elements(); ee1.hasMoreElements();) {
			LifeCycle tc = (LifeCycle)ee1.nextElement();
			for (Enumeration ee2 = tc.intervals.elements(); ee2.hasMoreElements();) {
				ActiveInterval tb = (ActiveInterval)ee2.nextElement();
				boolean isError = false;
				TimeValue computed = tb.computedBegin;
				TimeValue observed = tb.observedBegin;
				TimeValue active = tb.activeDuration;
				TimeValue fillEnd = tb.fillEndTime;
	
				// An interval missing its computed begin, observed begin, active duration or fill
				// end is marked bad.
				if (computed == null || observed == null || fillEnd == null || active == null) {
					isError = true;
				}
	
				if (!isError) {
					// Begins and every repeat time must be type 1, while active duration and fill
					// end may be type 1 or 9; any other type marks the interval bad.
					switch (computed.type) {
						case 1:
							break;
						default:
							isError = true;
							break;
					}
				}
	
				if (!isError) {
					switch (observed.type) {
						case 1:
							break;
						default:
							isError = true;
							break;
					}
				}
	
				if (!isError) {
					switch (active.type) {
						case 1:
						case 9:
							break;
						default:
							isError = true;
							break;
					}
				}
	
				if (!isError) {
					switch (fillEnd.type) {
						case 1:
						case 9:
							break;
						default:
							isError = true;
							break;
					}
				}
	
				if (!isError) {
					for (Enumeration eit = tb.repeatTimes.elements(); eit.hasMoreElements();) {
						TimeValue rt = (TimeValue)eit.nextElement();
						switch (rt.type) {
							case 1:
								break;
							default:
								isError = true;
								break;
						}
					}
				}
	
				// The first bad interval ends the whole walk, so later intervals are neither
				// checked nor converted. The level 3 message carries the converted element's tag,
				// such as use id="t1" for node name use and id t1, and the use node is then
				// disposed.
				if (isError) {
					Format f = new MessageFormat(resources.getString("h"));
					StringBuffer tagBuffer = new StringBuffer();
					tagBuffer.append(element.element.getNodeName());
					String id = useNode.elementId;
					if (id != null && !id.equals("")) {
						tagBuffer.append(" ").append("id").append("=\"").append(id).append("\"");
					}
					log(3,0,f.format(new Object[] {tagBuffer}),useNode.element);
					useNode.dispose();
					if (debugLog) {
						log(1,0,"UseTexture.doTimingMapping() - exiting success=false");
					}
					return false;
				}
	
				// Each listed context gets its own par; a false result from convertReference would
				// end the walk.
				for (Enumeration eit = tb.elasIds.elements(); eit.hasMoreElements();) {
					ConvertContext elasId = (ConvertContext)eit.nextElement();
					boolean success = convertReference(elasId);
					if (!success) {
						if (debugLog) {
							log(1,0,"UseTexture.doTimingMapping() - exiting success=false");
						}
						return success;
					}
				}
			}
		}

		if (debugLog) {
			log(1,0,"UseTexture.doTimingMapping() - exiting success=true");
		}
		return true;
	} // doTimingMapping()

	/**
	 * Return the string which represents the target node of the Texture Replace.
	 */
	public String getTargetNodeId(ConvertContext context) {
		String string = "";
		if (context == null) {
			return string;
		}
		// Get target element which corresponds to the given context (ElasID)
		XmtElement target = element;
		// The context's element key selects the target element; a missing key or an element that
		// is not a MaterialResolver leaves the id empty.
		Hashtable elementsByKey = target.elementsByKey;
		target = (XmtElement)elementsByKey.get(context.elementKey);
		// Check target element type
		if (!(target instanceof MaterialResolver)) {
			return string;
		}
		// get the target node id
		string = ((MaterialResolver)target).getNodeId(context);
		// A null id becomes empty, so atNode is never set to null.
		if (string == null) {
			string = "";
		}
		return string;
	} // getTargetNodeId()

	public void init(Xmto2XmtaConverter c,XmtElement e) throws Exception {
		// super.init runs before the checks, so base setup is done even when this method then
		// throws.
		super.init(c,e);

		// An element that is not a UseElement throws an Exception with an empty message.
		if (!(e instanceof UseElement)) {
			if (debugLog) {
				log(1,0,new StringBuffer("UseTexture.init() - element=").append(e).append(" is not an instance of use").toString());
			}
			throw new Exception("");
		}

		useNode = (UseElement)e;

		// make sure use contains a texture
		ElementNode2 en = useNode.target;
		// A use whose target is missing or is not a texture is rejected with an empty-message
		// Exception; useNode is already set at that point, but textureNode stays null.
		if (en != null && en instanceof TextureElement) {
			textureNode = (TextureElement)en;
		} else {
			if (debugLog) {
				log(1,0,new StringBuffer("UseTexture.init() - element=").append(e).append(" is not an instance of use").toString());
			}
			throw new Exception("");
		}

		if (debugLog) {
			log(1,0,new StringBuffer("UseTexture.init() - treeUse_ =").append(useNode).toString());
		}
	} // init()

}
