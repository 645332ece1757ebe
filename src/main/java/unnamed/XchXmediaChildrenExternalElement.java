/*
 * Abstract base that adds, for an external media element, an ObjectDescriptorUpdate inside a timed
 * par element handed to the tree element's addTailChild. convert reads the object descriptor and
 * stream ids and calls buildElement. buildElement nests an ObjectDescriptor, an ES_Descriptor,
 * decoder and sync-layer configuration and a StreamSource under that update, and registers the two
 * descriptors by id. Decoder details come from a MediaObjectInformation that getDecoderInfo builds
 * once from the media file and shares with subclasses such as XchTexture. init must run first so
 * the TreeExternalElement field is set.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XchXmediaChildrenExternalElement extends MediaConverterBase {

	private static boolean trace = false;

	private TreeExternalElement treeExternalElement = null;

	/**
	 * Created lazily on the first getDecoderInfo call and reused afterwards, so buildElement and
	 * subclasses read the same media type and stream values.
	 */
	private MediaObjectInformation decoderInfo = null;

	private ResourceBundle externalResources = ResourceBundle.getBundle ("xmto2xmta.resources.ExternalElementRes", Locale.getDefault());

	/**
	 * Adds the object descriptor update of this external element.
	 */
	public boolean convert() {

		String unique = treeExternalElement.objectDescriptorId(null);
		String esId = treeExternalElement.esId(null);
		TimeValue beginTime = new TimeValue (1, 0);

		return buildElement (beginTime, unique, esId);
	}

	private boolean buildElement (TimeValue beginTime, String unique, String esId) {

		Document outDoc = treeExternalElement.document;
		Hashtable docElements = treeExternalElement.elementsByName;

		Element par = outDoc.createElement ("par");
		String outTime = null;
		// When isZero holds, the begin attribute is formatted from 0, and a level-2 log message
		// from resource key b names the element in tag form. That tag text carries an id attribute
		// only when elementId is set. Otherwise the begin attribute comes from beginTime.value.
		if (beginTime.isZero (0L)) {
			// Begin time 0 is reported
			outTime = TimeFormatter.format (0L);
			par.setAttribute ("begin", outTime);
			MessageFormat formatter = new MessageFormat (externalResources.getString ("b"));
			StringBuffer attributes = new StringBuffer();
			attributes.append("<").append(treeExternalElement.element.getNodeName());
			String attrValue = treeExternalElement.elementId;
			if (null != attrValue && !attrValue.equals (""))
			attributes.append (" ").append("id").append("=\"").append(attrValue).append("\"");
			attributes.append (">");
			log (2, 0, formatter.format (new Object[] {attributes}), treeExternalElement.element);
		} else {
			outTime = TimeFormatter.format (beginTime.value);
			par.setAttribute ("begin", outTime);
		}
		treeExternalElement.addTailChild (par);

		// Append obidUpdt node
		Element obidUpdt = (Element) par.appendChild (outDoc.createElement ("ObjectDescriptorUpdate"));
		Element od = (Element) obidUpdt.appendChild (outDoc.createElement ("OD"));
		Element objectDescriptor = outDoc.createElement ("ObjectDescriptor");
		objectDescriptor.setAttribute ("objectDescriptorID", unique);
		// Both descriptors go into the same name table, keyed by their ids. If unique and esId
		// were equal, the ES_Descriptor would replace the ObjectDescriptor entry. A null id makes
		// Hashtable throw a NullPointerException.
		docElements.put (unique, objectDescriptor);
		od.appendChild(objectDescriptor);
		Element esDescr = null;

		// Append esDescr node
		Element descr = (Element) objectDescriptor.appendChild (outDoc.createElement ("Descr"));
		Element esdescr = (Element) descr.appendChild (outDoc.createElement ("esDescr"));
		Element esDescriptor = outDoc.createElement ("ES_Descriptor");
		esDescriptor.setAttribute ("ES_ID", esId);
		docElements.put (esId, esDescriptor);
		esdescr.appendChild(esDescriptor);

		// Append decConfigDescr node
		Element decConfigDescr = (Element) esDescriptor.appendChild (outDoc.createElement ("decConfigDescr"));
		Element decConfigDescriptor = outDoc.createElement ("DecoderConfigDescriptor");
		decConfigDescriptor.setAttribute ("bufferSizeDB", "auto");
		MediaObjectInformation info = getDecoderInfo();
		// objectTypeIndication and streamType are written as decimal strings of the integers from
		// the cached decoder info.
		decConfigDescriptor.setAttribute ("objectTypeIndication", Integer.toString (info.getObjectTypeIndication()));
		decConfigDescriptor.setAttribute ("streamType", Integer.toString (info.getStreamType()));
		decConfigDescr.appendChild(decConfigDescriptor);

		// Append decSpecificInfo node
		Element decSpecificInfo = (Element) decConfigDescriptor.appendChild (outDoc.createElement ("decSpecificInfo"));
		Element decoderSpecificInfo = outDoc.createElement ("DecoderSpecificInfo");
		decoderSpecificInfo.setAttribute ("type", "auto");
		decSpecificInfo.appendChild (decoderSpecificInfo);

		// Append slConfigDescr node
		Element slConfigDescr = (Element) esDescriptor.appendChild (outDoc.createElement ("slConfigDescr"));
		Element slConfigDescriptor = outDoc.createElement ("SLConfigDescriptor");
		slConfigDescr.appendChild (slConfigDescriptor);

		// Append custom node
		Element custom = outDoc.createElement ("custom");
		custom.setAttribute ("useAccessUnitStartFlag", "true");
		custom.setAttribute ("timeStampResolution", "auto");
		custom.setAttribute ("timeStampLength", "auto");
		slConfigDescriptor.appendChild (custom);

		// Append source
		Element streamSource = outDoc.createElement ("StreamSource");
		String srcPath = "";
		String source = treeExternalElement.getSourcePath();
		// A source that PathUtils does not report as absolute is prefixed with the context's
		// output name by plain concatenation, and then all backslashes become forward slashes. For
		// example, output name out/ and source media\clip.mp4 give out/media/clip.mp4.
		if (! PathUtils.isAbsolute (source)) {
			String outputFile = treeExternalElement.context.outputName;
			srcPath += outputFile;
		}
		srcPath += source;
		srcPath = srcPath.replace ('\\', '/');
		streamSource.setAttribute ("url", srcPath);
		esDescriptor.appendChild (streamSource);

		// This is the only return, so convert yields true whenever building completes without an
		// exception.
		return true;
	}

	public MediaObjectInformation getDecoderInfo() {
		if (null == decoderInfo) {
			decoderInfo = new MediaObjectInformation (treeExternalElement.getMediaFile());
		}
		return decoderInfo;
	}

	/**
	 * Initializes this converter with its tree element.
	 * @param context converter context
	 * @param element tree element
	 * @exception Exception if element is not an external element
	 */
	public void init (Xmto2XmtaConverter context, XmtElement element) throws Exception {
		super.init (context, element);

  		if (!(element instanceof TreeExternalElement)) {
			if (trace) log (1, 0, "XchXmediaChildrenExternalElement.init() - element=" + element + " is not an instance of XmediaChildrenExternalElement");
			throw new Exception ("");
		}
		treeExternalElement = (TreeExternalElement) element;

		if (trace) log (1, 0, "XchXmediaChildrenExternalElement.init() - treeXmediaChildExtElement_=" + treeExternalElement);
	}
}
