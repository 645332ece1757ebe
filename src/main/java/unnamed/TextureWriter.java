/*
 * Writes a texture element as an ImageTexture or MovieTexture under parent and a TextureTransform
 * under grandParent. Before that, it adds the object descriptor insert and remove messages through
 * the inherited mapping methods. writeNodeExtras is the entry point and ignores any element that
 * is not a TextureElement.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextureWriter extends MappingElementWriter {

	private static boolean debugEnabled = false;

	private ResourceBundle resources3 = ResourceBundle.getBundle("xmto2xmta.resources.XchTextureRes", Locale.getDefault());


	private void writeTexture(TextureElement master, ConvertContext context, Element parent) {

		if (parent == null) return;

		Document document = master.document;
		Hashtable elementsByName = master.elementsByName;

		// Both mappings are written, and their results ignored, before the media type is checked,
		// so an unsupported type still leaves its descriptor messages in the document.
		writeInsertMapping(master, context);
		writeDeleteMapping(master, context);

		Element textureNode = null;

		String defName = null;
		String odId = null;

		MediaObjectInformation textureDecoder = getDecoderConfig(master);
		int mediaType = textureDecoder.getMediaType();
		// Media type 3 maps to ImageTexture and 1 to MovieTexture; any other type is reported at
		// level 2 and the element is disposed.
		switch (mediaType) {
			case 3: textureNode = document.createElement("ImageTexture"); break;
			case 1: textureNode = document.createElement("MovieTexture"); break;
			default: {

				// unsupported media type:  report & skip.
				String template = resources3.getString("a");
				MessageFormat doodle = new MessageFormat(template);
				StringBuffer nodeDescr = new StringBuffer();
	
				nodeDescr.append(master.element.getNodeName());
	
	    		String id = master.elementId;
	    		if (id != null && !id.equals("")) {
					nodeDescr.append(" ").append("id").append("=\"").append(id).append("\"");
				}
	
				StringBuffer srcDescr = new StringBuffer();
				// The message receives both the node description and the source path written as
				// src="...".
				srcDescr.append("src").append("=\"").append(master.getSourcePath()).append("\"");
	
				master.reportError(
					2,
					0,
					doodle.format(new Object[] {nodeDescr,srcDescr}),
					master.element);
				master.dispose();
	
				if (debugEnabled) {
					master.reportError(
						1,
						0,
						"XchTexture.createTexture() - exiting");
				}
				return;

			}
		}

		defName = master.textureName(context);
		odId = master.objectDescriptorId(context);
		textureNode.setAttribute("url", new StringBuffer("od://").append(odId).toString());
		textureNode.setAttribute("DEF",defName);
		elementsByName.put(defName,textureNode);

		parent.appendChild(textureNode);

		String repeatS = master.repeatS;
		// repeatS and repeatT are copied only when the element sets them.
		if (repeatS != null) {
			String val = textureNode.getAttribute("repeatS");
			if (val == null || !val.equals(repeatS)) textureNode.setAttribute("repeatS", repeatS);
		}

		String repeatT = master.repeatT;
		if (repeatT != null) {
			String val = textureNode.getAttribute("repeatT");
			if (val == null || !val.equals(repeatT)) textureNode.setAttribute("repeatT", repeatT);
		}
	}

	private void writeTextureTransform(TextureElement master, ConvertContext context, Element parent) {

		if (parent == null) return;

		Document document = master.document;
		Hashtable elementsByName = master.elementsByName;

		// The transform gets its own DEF name, registered in the same name table as the texture.
		String defName = master.transformName(context);
		Element textureTransformNode = document.createElement("TextureTransform");
		textureTransformNode.setAttribute("DEF",defName);
		elementsByName.put(defName,textureTransformNode);

		parent.appendChild(textureTransformNode);

		// Each of center, rotation, scale and translation is copied only when the element defines
		// it.
		String center = master.center;
		if (center != null) {
			String val = textureTransformNode.getAttribute("center");
			if (val == null || !val.equals(center)) textureTransformNode.setAttribute("center", center);
		}

		String rotation = master.rotation;
		if (rotation != null) {
			String val = textureTransformNode.getAttribute("rotation");
			if (val == null || !val.equals(rotation)) textureTransformNode.setAttribute("rotation", rotation);
		}

		String scale = master.scale;
		if (scale != null) {
			String val = textureTransformNode.getAttribute("scale");
			if (val == null || !val.equals(scale)) textureTransformNode.setAttribute("scale", scale);
		}

		String translation = master.translation;
		if (translation != null) {
			String val = textureTransformNode.getAttribute("translation");
			if (val == null || !val.equals(translation)) textureTransformNode.setAttribute("translation", translation);
		}
	}



	public void writeNodeExtras(XmtElement node, ConvertContext context, Element parent, Element grandParent) {

		if (!(node instanceof TextureElement)) {
			// not supported
			return;
		}

		TextureElement textureElement = (TextureElement)node;
		writeTexture(textureElement, context, parent);
		// The transform goes under grandParent and is still written when parent is null, since
		// each method checks only its own target.
		writeTextureTransform(textureElement, context, grandParent);
	}

	public String toString() {
		// Wraps the inherited description in MedTexture tags.
		return new StringBuffer("<MedTexture>").append(super.toString()).append("</MedTexture>").toString();
	}

}
