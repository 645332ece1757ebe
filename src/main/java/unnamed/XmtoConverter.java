package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMT XMTO transforms a xmt document object into an XMT-A
 */
public class XmtoConverter extends ConverterBase {
	/**
	 * Object instance control variable for output of debugging messages
	 */
	private static boolean debug = false;

	/**
	 * The xmt object that is being transformed
	 */
	private AtNodeElement xmtoElement = null;

	/**
	 * Builds the Body commands and the base scene graph of the document.
	 */
	private boolean buildScene() {
		// collect elements that are used to build the scene
		Document document = ((XmtElement)xmtoElement).document;
		// The root comes from the same element whose elementsByName table receives every DEF id
		// below.
		Node root = document.getDocumentElement();
		Hashtable hash = ((XmtElement)xmtoElement).elementsByName;

		// append Body to root
		Node body = document.createElement("Body");
		// Body is appended after the ObjectDescriptor fragment, because convert builds that first.
		root.appendChild(body);

		// append NewScene to body
		Element newScene = xmtoElement.createNewScene();
		// Every Body command starts at the formatted time 0, so all of them apply when the scene
		// starts.
		newScene.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(newScene);

		// append GlobalQuantizationParameter to body
		Element globalQp = xmtoElement.createGlobalQuantization();
		globalQp.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(globalQp);

		// append ProtoList command to body
		Element protoList = xmtoElement.createProtoList();
		protoList.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(protoList);

		// append ExternProtoList command to body
		Element externProtoList = xmtoElement.createExternProtoList();
		externProtoList.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(externProtoList);

		// append RouteList command to body
		Element routeList = xmtoElement.createRouteList();
		routeList.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(routeList);

		// append AnimationList command to body
		Element animationList = xmtoElement.createAnimationList();
		animationList.setAttribute("begin", TimeFormatter.format(0L));
		body.appendChild(animationList);

		// build base scene graph in MPEG-4 representation

		// build an par element for the basic scene
		Element par = document.createElement("par");
		par.setAttribute("begin", TimeFormatter.format(0L));
		// The par holding the base scene Replace is nested inside GlobalQuantizationParameter, not
		// directly under Body.
		globalQp.appendChild(par);

		// append Replace command to par
		Element replace = document.createElement("Replace");
		par.appendChild(replace);

		// append Scene to replace
		Element scene = document.createElement("Scene");
		replace.appendChild(scene);

		// append OrderedGroup to scene - the scene root point
		Element orderedGroup = document.createElement("OrderedGroup");
		scene.appendChild(orderedGroup);

		// append group:children to orderedGroup
		Node children = document.createElement("children");
		// All top-level groups below go into this children node in append order: metadata, two
		// switches, version, languageLayers, animationObjects.
		orderedGroup.appendChild(children);

		// append metadata:OrderedGroup to children
		orderedGroup = document.createElement("OrderedGroup");
		String id = xmtoElement.getMetadataId();
		orderedGroup.setAttribute("DEF", id);
		// Each DEF id is also stored in hash so later mappers can find the group; Hashtable.put
		// replaces any earlier entry under the same id.
		hash.put(id, orderedGroup);
		children.appendChild(orderedGroup);
		// An empty children element is added so content can be appended under this group later.
		orderedGroup.appendChild(document.createElement("children"));

		// append a hidden switch to children
		Element version = document.createElement("Switch");
		// whichChoice -1 selects no choice, so the groups under this switch stay in the scene
		// without being shown.
		version.setAttribute("whichChoice", "-1");
		children.appendChild(version);
		Node choice = version.appendChild(document.createElement("choice"));

		// append OrderedGroup to the switch choice
		orderedGroup = document.createElement("OrderedGroup");
		id = xmtoElement.getChoiceGroupId();
		orderedGroup.setAttribute("DEF", id);
		hash.put(id, orderedGroup);
		choice.appendChild(orderedGroup);
		orderedGroup.appendChild(document.createElement("children"));

		// append a second hidden switch to children
		version = document.createElement("Switch");
		version.setAttribute("whichChoice", "-1");
		children.appendChild(version);
		choice = version.appendChild(document.createElement("choice"));

		// append userLayers:OrderedGroup to the switch choice
		orderedGroup = document.createElement("OrderedGroup");
		id = xmtoElement.getUserLayersId();
		orderedGroup.setAttribute("DEF", id);
		hash.put(id, orderedGroup);
		choice.appendChild(orderedGroup);
		orderedGroup.appendChild(document.createElement("children"));

		// append version:OrderedGroup to children
		orderedGroup = document.createElement("OrderedGroup");
		id = xmtoElement.getVersionId();
		orderedGroup.setAttribute("DEF", id);
		hash.put(id, orderedGroup);
		children.appendChild(orderedGroup);
		orderedGroup.appendChild(document.createElement("children"));

		// append languageLayers:OrderedGroup to children
		orderedGroup = document.createElement("OrderedGroup");
		id = xmtoElement.getLanguageLayersId();
		orderedGroup.setAttribute("DEF", id);
		hash.put(id, orderedGroup);
		children.appendChild(orderedGroup);
		orderedGroup.appendChild(document.createElement("children"));

		// append animationObjects:Group to children
		Element choiceGroup = document.createElement("Group");
		id = xmtoElement.getAnimationObjectsId();
		choiceGroup.setAttribute("DEF", id);
		hash.put(id, choiceGroup);
		children.appendChild(choiceGroup);
		choiceGroup.appendChild(document.createElement("children"));

		return true;
	}

	/**
	 * Uses the initialized nodes and filters to build initial object descriptors
	 */
	private boolean buildObjectDescriptor() {
		// collect elements that are used to build the object descriptor
		Document document = ((XmtElement)xmtoElement).document;
		Node root = document.getDocumentElement();
		Hashtable hash = ((XmtElement)xmtoElement).elementsByName;

		// add ObjectDescriptor fragment structure to XMT-A document
		Node objectDescriptor = xmtoElement.createObjectDescriptor();
		root.appendChild(objectDescriptor);

		// build base stream in MPEG-4 representation

		// append InitialObjectDescriptor to ObjectDescriptor
		Element initialObjectDescriptor = document.createElement("InitialObjectDescriptor");
		// The initial descriptor, the scene stream and the OD stream use makeId of 0, 1 and 2 in
		// that order.
		String id = IdGenerator.makeId(0);
		initialObjectDescriptor.setAttribute("objectDescriptorID", id);
		hash.put(id, initialObjectDescriptor);
		objectDescriptor.appendChild(initialObjectDescriptor);

		// set default profiles
		Element profiles = document.createElement("Profiles");
		profiles.setAttribute("ODProfileLevelIndication", "Unspecified");
		profiles.setAttribute("sceneProfileLevelIndication", "Unspecified");
		profiles.setAttribute("audioProfileLevelIndication", "Unspecified");
		profiles.setAttribute("visualProfileLevelIndication", "Unspecified");
		profiles.setAttribute("includeInlineProfileLevelFlag", "false");
		initialObjectDescriptor.appendChild(profiles);

		// append esDescr to Descr
		Node esDescr = document.createElement("esDescr");
		Element descr = document.createElement("Descr");
		descr.appendChild(esDescr);
		initialObjectDescriptor.appendChild(descr);

		// append ES_Descriptor for BIFS
		Element es = document.createElement("ES_Descriptor");
		id = IdGenerator.makeId(1);
		es.setAttribute("ES_ID", id);
		hash.put(id, es);
		esDescr.appendChild(es);

		// append decConfigDescr to ES_Descriptor
		Node decConfigDescr = document.createElement("decConfigDescr");
		es.appendChild(decConfigDescr);

		// add DecoderConfigDescriptor for BIFS
		Element decoderConfigDescriptor = document.createElement("DecoderConfigDescriptor");
		decoderConfigDescriptor.setAttribute("objectTypeIndication", "Unspecified");
		decoderConfigDescriptor.setAttribute("streamType", "SceneDescription");
		decoderConfigDescriptor.setAttribute("bufferSizeDB", "auto");
		decConfigDescr.appendChild(decoderConfigDescriptor);

		// append decSpecificInfo to DecoderConfigDescriptor
		Node decSpecificInfo = document.createElement("decSpecificInfo");
		decoderConfigDescriptor.appendChild(decSpecificInfo);

		// append BIFSConfig to decSpecificInfo
		Element bifsConfig = xmtoElement.createBifsConfig();
		bifsConfig.setAttribute("nodeIDbits", "auto");
		bifsConfig.setAttribute("routeIDbits", "auto");
		decSpecificInfo.appendChild(bifsConfig);

		// make the pixelMetric an integer not a fraction
		Element pixelMetric = xmtoElement.createPixelMetric();
		pixelMetric.setAttribute("pixelMetric", "true");
		bifsConfig.appendChild(pixelMetric);

		// append slConfigDescr to ES_Descriptor
		Node slConfigDescr = document.createElement("slConfigDescr");
		es.appendChild(slConfigDescr);

		// add SLConfigDescriptor for BIFS
		Node slConfigDescriptor = document.createElement("SLConfigDescriptor");
		slConfigDescr.appendChild(slConfigDescriptor);

		// add predefined indormation for SL
		Element predefined = document.createElement("predefined");
		predefined.setAttribute("value", "2");
		slConfigDescriptor.appendChild(predefined);

		// with available content add an object descriptor stream
		if (hasContent(xmtoElement)) {
			// append ES_Descriptor for OD
			Element esIod = document.createElement("ES_Descriptor");
			id = IdGenerator.makeId(2);
			esIod.setAttribute("ES_ID", id);
			hash.put(id, esIod);
			esDescr.appendChild(esIod);

			// append decConfigDescr to ES_Descriptor
			Node decConfigDescrIod = document.createElement("decConfigDescr");
			esIod.appendChild(decConfigDescrIod);

			// add DecoderConfigDescriptor for OD
			Element decoderConfigDescriptorIod = document.createElement("DecoderConfigDescriptor");
			decoderConfigDescriptorIod.setAttribute("objectTypeIndication", "Unspecified");
			decoderConfigDescriptorIod.setAttribute("streamType", "ObjectDescriptor");
			decoderConfigDescriptorIod.setAttribute("bufferSizeDB", "auto");
			decConfigDescrIod.appendChild(decoderConfigDescriptorIod);

			// append slConfigDescr to ES_Descriptor
			Node slConfigDescrIod = document.createElement("slConfigDescr");
			esIod.appendChild(slConfigDescrIod);

			// add SLConfigDescriptor for OD
			Node slConfigDescriptorIod = document.createElement("SLConfigDescriptor");
			slConfigDescrIod.appendChild(slConfigDescriptorIod);

			// add predefined indormation for SL
			Element predefinedIod = document.createElement("predefined");
			predefinedIod.setAttribute("value", "2");
			slConfigDescriptorIod.appendChild(predefinedIod);
		}

		return true;
	}

	/**
	 * Builds the object descriptor and then the scene.
	 */
	private boolean convert() {
		int pragmas = 1;

		// build object descriptor
		boolean success = buildObjectDescriptor();
		// The object descriptor is built first so it comes before Body under the root.
		if (!success) return success;

		// build scene
		success = buildScene();
		if (!success) return success;

		return true;
	}

	/**
	 * Determines if there is any content for the document hierarchy.
	 * Based on the element passed.
	 */
	private boolean hasContent(TreeNode2 element) {
		// examine named element
		if (element instanceof NamedNode) {
			// A non-empty name counts as content; a null or empty name does not.
			String name = ((NamedNode)element).getName();
			if (name != null && !name.equals(""))
				return true;
		}

		// examine conditional element
		if (element instanceof ConditionalNode) {
			if (((ConditionalNode)element).isActive())
				return true;
		}

		// examine children
		Enumeration children = element.getChildren().elements();
		// Depth-first search that stops at the first child with content.
		while (children.hasMoreElements()) {
			if (hasContent((TreeNode2)children.nextElement()))
				return true;
		}

		return false;
	}

	/**
	 * Runs the conversion process.
	 */
	public void applyMapping() {
		if (debug) log(1, 0, new StringBuffer("StrXMTO.doMapping() - entered convertElement=").append(super.element).toString());

		// The result is only logged; callers of applyMapping see no failure.
		boolean success =  convert();

		if (debug) log(1, 0, new StringBuffer("StrXMTO.doMapping() - exiting success=").append(success).toString());
	}

	/**
	 * Initializes the protected fields with there corresponding values
	 *
	 * @param converter the representation of the document we will use.
	 * @param element the xmt object used to initialize The data elements of this object
	 * @throws Exception if the initialization fails for any.
	 */
	public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
		super.init(converter, element);

		// init internal fields according to tehj parameters passed
		// 1. check and copy xmt
		if (!(element instanceof AtNodeElement)) {
			if (debug) log(1, 0, new StringBuffer("StrXMTO.init() - element=").append(element).append(" is not an instance of XMTO").toString());
			// Non-AtNodeElement input is rejected before xmtoElement is set, so the build methods
			// always get one.
			throw new Exception("");
		}
		this.xmtoElement = (AtNodeElement)element;
		if (debug) log(1, 0, new StringBuffer("StrXMTO.init() - treeXmto_ =").append(xmtoElement).toString());
	}

	/**
	 * Reutrns the string representation value of this object.
	 * usefull for printing and debugging.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("<XMT-O>");
		s.append(super.toString());
		s.append("</XMT-O>");
		return s.toString();
	}
}
