package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class ExternalElementWriter maps the external element to the corresponding set of object descriptor nodes
 */
public abstract class ExternalElementWriter extends MediaElementMapping {

  private static boolean debug = false;

//** Instance Attributes

	private ExternalElementNode externalElement = null;

	/**
	 * The bundle is loaded per instance at construction. If it cannot be found, construction fails
	 * with MissingResourceException.
	 */
	private ResourceBundle resb2 = 
		ResourceBundle.getBundle("xmto2xmta.resources.ExternalElementRes", Locale.getDefault());

//** Public Methods

	/** writes the removal of the object descriptor at the end time
	*/
	public boolean createDeleteMapping(ConvertContext cc) {
		// Nothing is written unless the superclass mapping succeeded.
		boolean result = super.createDeleteMapping(cc);
		if (!result) return result;

		// create time fields	

		TimingTable scheduler = element.context.timeScheduler;
		TimeValue tv = null;

		java.util.Vector ends = scheduler.getLifeCycles(cc.elementKey);
		java.util.Vector intervals = ((LifeCycle) ends.elementAt(cc.lifeCycleIndex)).intervals;
		if ((intervals.size() > 0)) {
			// For a finished scheduler nothing is written, but true is still returned.
			if (scheduler.isDeterministic()) return true;
			ActiveInterval activeInterval = (ActiveInterval)
				intervals.elementAt(cc.intervalIndex);
			int eventIndex = cc.repeatIndex;
			// Event k ends at instants[k], or at the interval end for the last event, matching the
			// begins in createInsertMapping. Example: three items with instants t0, t1 give events
			// begin to t0, t0 to t1, and t1 to end.
			if ((activeInterval.elasIds).size() - 1 == eventIndex) {
				tv = activeInterval.fillEndTime;
			} else {
				tv = (TimeValue) (activeInterval.repeatTimes).elementAt(eventIndex);
			}
		} else {
		  // An element without intervals uses the overall interval found by its key.
		  SampleTiming intv = scheduler.getSampleTiming(element.key);
		  tv = intv.getEndSample();
		}

		if (tv.type == 9) {
			// no removal is written for this kind of time value
			return true;
		}

	  // create parallel node
		org.w3c.dom.Document d = element.document;

		org.w3c.dom.Element par = d.createElement("par");
		par.setAttribute("begin", TimeFormatter.format(tv.value));

		((XmtElement) externalElement).addTailChild(par);

		// create ODR node
		Element odrNode = d.createElement("ObjectDescriptorRemove");

		String d1 = externalElement.objectDescriptorId(cc);
		odrNode.setAttribute("objectDescriptorId",  d1);

		par.appendChild(odrNode);

		return true;

	}

	/** writes the object descriptor update at the begin time
	 */
	public boolean createInsertMapping(ConvertContext cc) {

		// Nothing is written unless the superclass mapping succeeded.
		boolean result = super.createInsertMapping(cc);
		if (!result) return result;

/*
  created nodes:
	  "par",
  			"ObjectDescriptorUpdate",
    			"OD",
    				"ObjectDescriptor",
				    	"Descr",
				    		"esDescr"
   				    			"ES_Descriptor",
							"decConfigDescr",
							    "DecoderConfigDescriptor"
								"decSpecificInfo",
								    "DecoderSpecificInfo" type ="auto"
							"slConfigDescr",
							    "SLConfigDescriptor",
								"predefined", attributes value=2
							"StreamSource"
*/
		// create time field	

		TimingTable scheduler = element.context.timeScheduler;
		TimeValue tv = null;

		java.util.Vector ends = scheduler.getLifeCycles(cc.elementKey);
		java.util.Vector intervals = ((LifeCycle) ends.elementAt(cc.lifeCycleIndex)).intervals;
		if ((intervals.size() > 0)) {
		  // active element
			ActiveInterval activeInterval = (ActiveInterval)
				intervals.elementAt(cc.intervalIndex);
			int eventIndex = cc.repeatIndex;
			// Event k begins at the interval begin for k = 0, otherwise at instants[k-1], so each
			// event begins where the previous one ended.
			if (eventIndex == 0) {
				tv = activeInterval.observedBegin;
			} else {
				tv = (TimeValue) (activeInterval.repeatTimes).elementAt(eventIndex-1);
			}
		} else {
		  // passive element
		  SampleTiming intv = scheduler.getSampleTiming(element.key);
		  tv = intv.getPrevSample();
		}

	  // create parallel node
		org.w3c.dom.Document d = ((XmtElement) externalElement).document;
		Hashtable elementsByName = ((XmtElement) externalElement).elementsByName;

		org.w3c.dom.Element par = d.createElement("par");
		if (tv.isZero(0L)) {
			// begin=0 is not allowed, warn
			par.setAttribute("begin", 
				TimeFormatter.format((long)0) ); 
			// The warning shows the element as an opening tag with its id, for example <video
			// id="v1">.
			MessageFormat mf = new MessageFormat(resb2.getString("b"));

			StringBuffer elem_string = new StringBuffer();
			// construct element.xml.string()
		  elem_string.append("<")
			.append(((XmtElement) externalElement).element.getNodeName());
			String id = ((XmtElement) externalElement).elementId;
			if ((id != null) && (!id.equals(""))) {
				elem_string.append(" ").append("id")
					.append("=\"").append(id).append("\"");
			}
			elem_string.append(">");
			//-- end xml 

			String warningMessage = mf.format(new Object[] {
				elem_string});
			this.log(2, 0, warningMessage,
				((XmtElement) externalElement).element);
		} else {
			// write time value
			par.setAttribute("begin", TimeFormatter.format(tv.value)); 
		}

		((XmtElement) externalElement).addTailChild(par);

		// create OD node
		Node odNode = par.appendChild(d.createElement("ObjectDescriptorUpdate"))
			.appendChild(d.createElement("OD"));
		Element odDescriptor = d.createElement("ObjectDescriptor");

		String d2 = externalElement.objectDescriptorId(cc);
		odDescriptor.setAttribute("objectDescriptorID",  d2); 
		// OD and ES ids are recorded in elementsByName so later nodes can find them. A repeated id
		// replaces the earlier entry.
		elementsByName.put(d2, odDescriptor);
		odNode.appendChild(odDescriptor);

		// create ESD node
		Node esDescrNode = odDescriptor.appendChild(d.createElement("Descr"))
			.appendChild(d.createElement("esDescr"));
		Element esdNode = d.createElement("ES_Descriptor");

		// assign def name and attributes
		String d3 = externalElement.esId(cc);
		esdNode.setAttribute("ES_ID",  d3); 
		elementsByName.put(d3, esdNode);
		esDescrNode.appendChild(esdNode);

		// create decoder description
		Node decConfigNode = esdNode.appendChild(d.createElement("decConfigDescr"));
		Element decoderConfig = d.createElement("DecoderConfigDescriptor");
		decoderConfig.setAttribute("bufferSizeDB", "auto");
		MediaObjectInformation streamInfo = new MediaObjectInformation(externalElement.getMediaFile());
		decoderConfig.setAttribute("objectTypeIndication", 
			Integer.toString(streamInfo.getObjectTypeIndication()));
		decoderConfig.setAttribute("streamType", 
			Integer.toString(streamInfo.getStreamType()));
		decConfigNode.appendChild(decoderConfig);

		// create decoder desc info
		Node decSpecificNode = decoderConfig.appendChild(d.createElement("decSpecificInfo"));
		Element decoderInfo = d.createElement("DecoderSpecificInfo");
		decoderInfo.setAttribute("type", "auto"); 
		decSpecificNode.appendChild(decoderInfo);

		// SLConfig
		Node slConfigNode = esdNode.appendChild(d.createElement("slConfigDescr"));
		Node slConfig = d.createElement("SLConfigDescriptor");
		slConfigNode.appendChild(slConfig);
		Element predefined = d.createElement("predefined");
		predefined.setAttribute("value","2");
		slConfig.appendChild(predefined);

		// create stream source node
		Element streamSource = d.createElement("StreamSource");
		// relative locations get the output base prepended
		String pref = "";
		String url = externalElement.getSourcePath();
		// Only relative locations get outputName prepended, with no separator added, so outputName
		// must end with one. Backslashes become slashes after joining: "out/" and "media\a.mp4"
		// give "out/media/a.mp4".
		if (!PathUtils.isAbsolute(url))
     	pref += element.context.outputName;
    streamSource.setAttribute("url", (pref+url).replace('\\','/'));
		esdNode.appendChild(streamSource);

		return true;

	}

	/** Binds this writer to the given external element.
	*/
	public void init(Xmto2XmtaConverter parent, XmtElement qRes) throws Exception {

	  super.init(parent, qRes);

		if (qRes instanceof ExternalElementNode) {

			externalElement = (ExternalElementNode)qRes;

			if (debug) {
				this.log(1,0
					,"MedExternalElement.init() - treeExternalElement_="
					+ externalElement);
			}
		} else {
			if (debug) {
				this.log(1,0
					,"MedExternalElement.init() - element=" + qRes
					+ " is not an instance of xmto2xmta.tree.ExternalElement");
			}
			// Anything but an ExternalElementNode is rejected, so both mappings can rely on
			// externalElement being set.
			throw new Exception("");
		}

	} // init

}
