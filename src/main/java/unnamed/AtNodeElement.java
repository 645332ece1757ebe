package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element that holds the scene its descendants are mapped into: it makes the XMT-A header and
 * the lists that the queued commands of the descendants are attached to, and names the groups of
 * the base scene. The lists are placeholders that XmtaOptimizer merges into the Body.
 */
public abstract class AtNodeElement extends XmtElement {
	private Element newScene, globalQuantization, protoList, externProtoList, routeList, animationList;

	private Element create(String name) {
		return document.createElement(name);
	}

	public Element createNewScene() { return newScene = create("NewScene"); }
	public Element createGlobalQuantization() { return globalQuantization = create("GlobalQuantization"); }
	public Element createProtoList() { return protoList = create("ProtoList"); }
	public Element createExternProtoList() { return externProtoList = create("ExternProtoList"); }
	public Element createRouteList() { return routeList = create("RouteList"); }
	public Element createAnimationList() { return animationList = create("AnimationList"); }
	public Element createBifsConfig() { return create("BIFSConfig"); }
	public Element createPixelMetric() { return create("commandStream"); }
	public Node createObjectDescriptor() { return create("Header"); }

	/** Object descriptor commands: before the scene commands of the same time. */
	public Node getTailParent() { return newScene; }
	public Node getChildParent() { return protoList; }
	public Node getHeadParent() { return externProtoList; }
	public Node getMiddleParent() { return routeList; }
	public Node getTrailingParent() { return animationList; }

	public String getMetadataId() { return "METADATA"; }
	public String getChoiceGroupId() { return "CHOICES"; }
	public String getUserLayersId() { return "USER_LAYERS"; }
	public String getVersionId() { return "VERSION"; }
	public String getLanguageLayersId() { return "LANGUAGE_LAYERS"; }
	public String getAnimationObjectsId() { return "ANIMATION_OBJECTS"; }

	/** The node the temporal nodes of deterministic timing are inserted into. */
	public String getAtNodeValue() { return getUserLayersId(); }
}
