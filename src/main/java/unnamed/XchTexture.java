package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts a texture into an object descriptor update plus a timed Insert of a textured shape
 * under its insert node.
 */
public class XchTexture extends XchXmediaChildrenExternalElement {

	private static boolean trace = false;

	private TextureElement treeTexture = null;

	/**
	 * Loaded when the converter is constructed. A missing bundle throws a MissingResourceException
	 * and construction fails.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle ("xmto2xmta.resources.XchTextureRes", Locale.getDefault());

	/**
	 * Converts texture within a mapping parent only.
	 */
	public boolean convert() {

		// The superclass builds the descriptor update first, so it is produced even when the
		// checks below return false.
		boolean success = super.convert();

		if (!success) {
			return success;
		}

		Document outDoc = treeTexture.document;
		TreeNode2 node = treeTexture.parent;

		// Nothing to do without timing info
		if (!treeTexture.hasTiming()) {
			// Without timing the texture is not inserted. doTimingMapping calls this method only
			// when timing exists.
			return false;
		}

		// Parent must be an insert node
		if (!(node instanceof InsertNode)) {
			// atNode needs the insert name, which only an InsertNode supplies.
			return false;
		}

		String insertName = ((InsertNode) node).nodeRef (null);
		Element par = outDoc.createElement ("par");
		treeTexture.addChild (par);

		// Begin at time 0
		String outTime = TimeFormatter.format (0L);
		// Set after applyTextureTiming, so any begin written there is replaced by time 0.
		par.setAttribute ("begin", outTime);

		Element insert = outDoc.createElement ("Insert");
		insert.setAttribute ("atNode", insertName);
		par.appendChild (insert);

		Element shape = createShape();
		if (shape == null) {
			return false;
		}
		insert.appendChild (shape);

		return true;
	}

	/**
	 * Creates a shape whose appearance holds the texture and its transformation.
	 */
	public Element createShape() {

		Document outDoc = treeTexture.document;
		Element shape = outDoc.createElement ("Shape");
		Element appearance = (Element) shape.appendChild (outDoc.createElement ("appearance"));
		Element appearance2 = (Element) appearance.appendChild (outDoc.createElement ("Appearance"));
		Element texture = (Element) appearance2.appendChild (outDoc.createElement ("texture"));
		// The texture and its transform are siblings under Appearance, each with its own DEF name
		// from the tree element.
		Element xmtaTexture = createTexture (treeTexture.textureName(null), treeTexture.objectDescriptorId(null));
		// An unsupported media type has been reported and the texture disposed: no shape.
		if (xmtaTexture == null) {
			return null;
		}
		texture.appendChild (xmtaTexture);
		Element textureTrans = (Element) appearance2.appendChild (outDoc.createElement ("textureTransform"));
		Element xmtaTextureTrans = createTextureTransform (treeTexture.transformName(null));
		textureTrans.appendChild (xmtaTextureTrans);

		return shape;
	}

	/**
	 * Creates the movie or image texture element, or null if the media type is not supported.
	 */
	public Element createTexture (String defName, String objectDescriptorId) {

		Document outDoc = treeTexture.document;
		Hashtable docElements = treeTexture.elementsByName;

		// Append texture node
		Element texture = null;
		// The media type comes from the lazily created decoder info. Only types 1 and 3 yield a
		// texture element.
		int mediaType = getDecoderInfo().getMediaType();
		switch (mediaType) {
			case 1:
				texture = outDoc.createElement ("MovieTexture");
			break;
			case 3:
				texture = outDoc.createElement ("ImageTexture");
			break;
			default:
				// Media type not supported
				MessageFormat formatter = new MessageFormat (resources.getString ("a"));
				StringBuffer attributes = new StringBuffer();
				attributes.append (treeTexture.element.getNodeName());
				String attrValue = treeTexture.elementId;
				if (null != attrValue && !attrValue.equals (""))
					attributes.append (" ").append("id").append("=\"").append(attrValue).append("\"");
				StringBuffer msg = new StringBuffer();
				msg.append("src").append("=\"").append(treeTexture.getSourcePath()).append("\"");
				log (2, 0, formatter.format (new Object[] {attributes, msg}), treeTexture.element);
				treeTexture.dispose();
				if (trace) log (1, 0, "XchTexture.createXmtaMappingTexture() - exiting");
				return null;
		}
		texture.setAttribute ("url", "od://" + objectDescriptorId);
		texture.setAttribute ("DEF", defName);
		docElements.put (defName, texture);

		// Fill field repeatS of the texture
		Object field = treeTexture.repeatS;
		// repeatS and repeatT are copied only when non-null.
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("repeatS");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("repeatS", value);
			}
		}

		// Fill field repeatT of the texture
		field = treeTexture.repeatT;
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("repeatT");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("repeatT", value);
			}
		}

		return texture;
	}

	/**
	 * Convert in-line texture transformation.
	 */
	public Element createTextureTransform (String defName) {

		Document outDoc = treeTexture.document;
		Hashtable docElements = treeTexture.elementsByName;

		// Append texture transformation node
		Element texture = outDoc.createElement ("TextureTransform");
		// Registered in the same table as the texture, so the two DEF names must differ or this
		// entry replaces the texture's.
		texture.setAttribute ("DEF", defName);
		docElements.put (defName, texture);

		// Fill field center of TextureTransform
		Object field = treeTexture.center;
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("center");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("center", value);
			}
		}

		// Fill field rotation of TextureTransform
		field = treeTexture.rotation;
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("rotation");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("rotation", value);
			}
		}

		// Fill field scale of TextureTransform
		field = treeTexture.scale;
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("scale");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("scale", value);
			}
		}

		// Fill field translation of TextureTransform
		field = treeTexture.translation;
		if (field != null) {
			String value = (String) field;
			String current = texture.getAttribute ("translation");
			if ( (current == null) || (! current.equals (value)) ) {
				texture.setAttribute ("translation", value);
			}
		}

		return texture;
	}

	/**
	 * Maps the texture's timing.
	 */
	public void applyMapping() {
		// Delegates to doTimingMapping, whose result is only traced.
		if (trace) log (1, 0, "XchTexture.doMapping() - entered convertElement=" + element);
		int success = 1;
		// Map texture's timing
		boolean tSuccess = doTimingMapping();
		if (trace) log (1, 0, "XchTexture.doMapping() - exiting success=" + tSuccess);
	}

	/**
	 * Apply timing mapping to this element.
	 * @return always true
	 */
	private boolean doTimingMapping() {

		if (trace) log (1, 0, "XchTexture.doTimingMapping() - entered", element.element);

		if (!treeTexture.hasTiming()) {
			if (trace) log (1, 0, "XchTexture.doTimingMapping() - exiting success=true");
			return true;
		}

		// The result of convert is ignored, so a failed conversion still reports true.
		convert();

		if (trace) log (1, 0, "XchTexture.doTimingMapping() - exiting success=true");

		return true;
	}

	/**
	 * Initializes this converter with its tree element.
	 * @param context converter context
	 * @param element tree element
	 * @exception Exception if element is not a texture
	 */
	public void init (Xmto2XmtaConverter context, XmtElement element) throws Exception {
		super.init (context, element);

  		// The superclass init already requires a TreeExternalElement, so the element must pass
  		// both checks.
  		if (!(element instanceof TextureElement)) {
			if (trace) log (1, 0, "XchTexture.init() - element=" + element + " is not an instance of texture");
			throw new Exception ("");
		}
		treeTexture = (TextureElement) element;

		if (trace) log (1, 0, "XchTexture.init() - treeTexture_=" + treeTexture);
	}
}
