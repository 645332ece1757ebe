package unnamed;

import java.io.File;

/**
 * An xmedia child whose stream comes from the file named by its src.
 */
public abstract class TreeExternalElement extends XmtElement implements ExternalElementNode, NamedNode {
	public String src;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("src"))
			return super.setAttribute(name, value);
		src = value;
		return true;
	}

	/** A name of the element, per instance of the medium it stands in (none in defs). */
	protected String name(String prefix, ConvertContext instance) {
		return prefix + (instance == null ? key.toString() : instance + "_" + key) + (elementId == null ? "" : "_" + elementId);
	}

	public String objectDescriptorId(ConvertContext instance) { return name("OD", instance); }
	public String esId(ConvertContext instance) { return name("ES", instance); }
	public String getSourcePath() { return src; }
	public String getMediaFile() { return mediaPath(this, src); }
	public String getName() { return src; }

	/** src beside the XMT-O document of element, unless it is absolute. */
	public static String mediaPath(XmtElement element, String src) {
		String source = element.context.sourceName;
		if (src == null || source == null || PathUtils.isAbsolute(src))
			return src;
		return new File(new File(source).getAbsoluteFile().getParentFile(), src).getPath();
	}
}
