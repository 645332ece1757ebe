/*
 * Builds the object descriptor messages for an external media element. writeInsertMapping finds
 * when the current repetition of the element becomes active and appends an ObjectDescriptorUpdate
 * at that time. writeDeleteMapping finds when it ends and appends an ObjectDescriptorRemove. Both
 * look the times up in the scene's timing table using the element key and the life cycle, interval
 * and repeat indexes from the ConvertContext. Both report an error and dispose the element when no
 * usable time exists.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class MappingElementWriter extends ElementWriter {

	/**
	 * Set only here; when true, the mapping methods report the chosen time at level 1.
	 */
	private static boolean debugEnabled = false;

	private MediaObjectInformation decoderInfo = null;

	/**
	 * Both bundles load when the writer is constructed: resources supplies the missing-time
	 * message and externalResources the zero-time message.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());
	private ResourceBundle externalResources = ResourceBundle.getBundle("xmto2xmta.resources.ExternalElementRes", Locale.getDefault());

	/* results in creation of 'delete' mapping for removal of ObjectDescriptor.
	  - in sceneTiming table, search for 'deleteTime', i.e., time at which level containing object descriptor removed from scene.
		0- error if no delete time is found
		1- drop an OD Remove message at 'deleteTime'
	*/
	public boolean writeDeleteMapping(TreeExternalElement master, ConvertContext context) {
		TimingTable tt = master.context.timeScheduler;
		LifeCycle lifeCycle = (LifeCycle)tt.getLifeCycles(context.elementKey).elementAt(context.lifeCycleIndex);
		TimeValue deleteTime = null;

		Vector blocks = lifeCycle.intervals;
		boolean bad_action = false;
		if ( lifeCycle.intervals.size() > 0 ) {
			ActiveInterval block = (ActiveInterval)blocks.elementAt(context.intervalIndex);
			int pos = context.repeatIndex;
			int len = block.elasIds.size();
			// The last repetition ends at the block's fill end time and earlier ones at the next
			// repeat time, e.g. with 3 ids, repeat 2 uses fillEndTime and repeat 0 uses
			// repeatTimes[0].
			if ( (len-1) == pos ) {
				deleteTime = block.fillEndTime;
			} else {
				deleteTime = (TimeValue)block.repeatTimes.elementAt(pos);
			}
		} else {
			// no active intervals for this lifeCycle, so see if discrete behavior
			// is available
			SampleTiming timing = tt.getSampleTiming(context.elementKey);
			if ( timing == null ) {
				bad_action = true;
			} else {
				TimeValue timeValue = null;
				// Without intervals, the discrete sample timing gives the end: its own end for the
				// last sample, otherwise the end sample time.
				if ( timing.isLast() ) {
					timeValue = timing.end;
				} else {
					timeValue = timing.getEndSample();
				}
				if ( timeValue == null ) {
					bad_action = true;
				} else {
					// Only time types 1 and 9 are usable here, and type 9 is accepted but later
					// produces no removal.
					switch ( timeValue.type ) {
						case 1: 	deleteTime = timeValue; break;
						case 9: deleteTime = timeValue; break;
						default: bad_action = true; break;
					}
				}
			}
		}
		
		if ( bad_action == true ) {
			String template = resources.getString("h");
			MessageFormat doodle = new MessageFormat(template);
			// The message argument is the node name, plus an id attribute when the element has a
			// non-empty id.
			StringBuffer nodeDescr = new StringBuffer();
			nodeDescr.append(master.element.getNodeName());
			String id  = master.elementId;
			if ( id != null && !id.equals("") ) {
				nodeDescr.append(" ").append("id").append("=\"").append(id).append("\"");
			}
			master.reportError(3,
								0,
								doodle.format(new Object[] {nodeDescr}),
								master.element);
			// A missing time disposes the element and returns false; TextureWriter ignores this
			// result.
			master.dispose();									
			return false;
		}
		
		// insert remove into the document
		if (debugEnabled) {
			master.reportError(
				1,
				0,
				"MedXmediaChildrenExternalElement.createDeleteMappingOd() - deleteTime="+deleteTime);
		}
		if ( deleteTime.type == 9 ) {
			// don't add removal update op since there's no end time
			return true;
		}
		Document document = master.document;
		Element parNode = document.createElement("par");
		parNode.setAttribute("begin", TimeFormatter.format(deleteTime.value));
		// The par goes at the document tail, so messages come out in call order; the remove names
		// the same descriptor id that the update for this context uses.
		master.addTailChild(parNode);
		Element odNode = document.createElement("ObjectDescriptorRemove");
		odNode.setAttribute("objectDescriptorId", master.objectDescriptorId(context));
		parNode.appendChild(odNode);

		return true;
	}	

	/**
	 * Appends a par holding an ObjectDescriptorUpdate whose single ObjectDescriptor carries one
	 * ES_Descriptor with decoder config, SL config and a StreamSource url. The OD and ES elements
	 * are registered by id in the name table, and the method always returns true.
	 */
	private boolean writeObjectDescriptorUpdate(TreeExternalElement node, TimeValue timeStamp, String odId, String esId) {
		Document document = node.document;
		Hashtable elementsByName = node.elementsByName;

		Element parNode = document.createElement("par");
		if ( timeStamp.isZero(0L) ) {
			// a time of 0ms becomes a begin time of 0ms and an error is reported
			parNode.setAttribute("begin", TimeFormatter.format(0L));
			
			String template = externalResources.getString("b");
			MessageFormat doodle = new MessageFormat(template);
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("<").append(node.element.getNodeName());
			String id  = node.elementId;
			if ( id != null && !id.equals("") ) strBuf.append(" ").append("id").append("=\"").append(id).append("\"");
			strBuf.append(">");
			// Reported at level 2 here, whereas a missing time in the callers is reported at level
			// 3.
			node.reportError(2, 0, doodle.format(new Object[] {strBuf}), node.element);
		} else {
			parNode.setAttribute("begin", TimeFormatter.format(timeStamp.value));
		}
		// The par is attached first and filled afterwards; DOM nodes are live, so the finished
		// tree is the same.
		node.addTailChild(parNode);
		Element odUpdateNode = document.createElement("ObjectDescriptorUpdate");
		Node odParent = odUpdateNode.appendChild(document.createElement("OD"));
		parNode.appendChild(odUpdateNode);

		Element odNode = document.createElement("ObjectDescriptor");
		odNode.setAttribute("objectDescriptorID", odId);
		elementsByName.put(odId,odNode);
		odParent.appendChild(odNode);

		Node descrParent = null;
		descrParent = odNode.appendChild(document.createElement("Descr"));
		descrParent = descrParent.appendChild(document.createElement("esDescr"));

		Element esdNode = document.createElement("ES_Descriptor");
		esdNode.setAttribute("ES_ID", esId);
		elementsByName.put(esId,esdNode);
		descrParent.appendChild(esdNode);

		Node configParent = null;
		configParent = esdNode.appendChild(document.createElement("decConfigDescr"));

		Element decNode = document.createElement("DecoderConfigDescriptor");
		decNode.setAttribute("bufferSizeDB", "auto");

		// Object type and stream type come from the cached media information, which is read from
		// the media file on first use.
		MediaObjectInformation decoderConfig = getDecoderConfig(node);
		decNode.setAttribute("objectTypeIndication", Integer.toString(decoderConfig.getObjectTypeIndication()));
		decNode.setAttribute("streamType", Integer.toString(decoderConfig.getStreamType()));

		configParent.appendChild(decNode);

		Node specificParent = null;
		specificParent = decNode.appendChild(document.createElement("decSpecificInfo"));

		Element decConfigNode = document.createElement("DecoderSpecificInfo");
		decConfigNode.setAttribute("type", "auto");
		specificParent.appendChild(decConfigNode);

		Node slParent = null;
		slParent = esdNode.appendChild(document.createElement("slConfigDescr"));

		Element slConfigNode = document.createElement("SLConfigDescriptor");
		slParent.appendChild(slConfigNode);

		Element slCustomNode = document.createElement("custom");
		slCustomNode.setAttribute("useAccessUnitStartFlag", "true");
		slCustomNode.setAttribute("timeStampResolution", "auto");
		slCustomNode.setAttribute("timeStampLength", "auto");
		slConfigNode.appendChild(slCustomNode);

		Element refNode = document.createElement("StreamSource");
		// relative sources are prefixed with the scene's base path
		String path = "";
		String src = node.getSourcePath();
		// The output name is prefixed with no separator added, e.g. output name out/ and source
		// a\b.png give out/a/b.png once backslashes become slashes.
		if ( !PathUtils.isAbsolute(src) ) {
			path += node.context.outputName;
		}
		path += src;
		refNode.setAttribute("url", path.replace('\\','/'));
		esdNode.appendChild(refNode);

		return true;
	}

	/* results in creation of 'insert' mapping for adding ObjectDescriptor
	   (Note object descriptor is removed by way of 'delete' mapping insertion, above).
	   - in sceneTiming table, search for 'insertTime', i.e., time at which level containing object descriptor gets activated.
		0- error if no insert time is found
		1- drop an OD Update message at 'insertTime'
	*/
	public boolean writeInsertMapping(TreeExternalElement master, ConvertContext context) {
		TimingTable tt = master.context.timeScheduler;
		LifeCycle lifeCycle = (LifeCycle)tt.getLifeCycles(context.elementKey).elementAt(context.lifeCycleIndex);
		TimeValue insertTime = null;

		Vector blocks = lifeCycle.intervals;
		boolean bad_action = false;
		if ( lifeCycle.intervals.size() > 0 ) {
			ActiveInterval block = (ActiveInterval)blocks.elementAt(context.intervalIndex);
			int pos = context.repeatIndex;
			// Repetition 0 starts at the block's observed begin and repetition i at
			// repeatTimes[i-1], so each repetition starts where writeDeleteMapping ended the
			// previous one.
			if ( 0 == pos ) {
				insertTime = block.observedBegin;
			} else {
				insertTime = (TimeValue)block.repeatTimes.elementAt(pos-1);
			}
		} else {
			// no active intervals for this lifeCycle, so see if discrete behavior
			// is available
			SampleTiming timing = tt.getSampleTiming(context.elementKey);
			if ( timing == null ) {
				bad_action = true;
			} else {
				TimeValue timeValue = null;
				// Without intervals, the insert time is the sample's start for the first sample,
				// otherwise the previous sample time; unlike the delete side, only type 1 is
				// accepted.
				if ( timing.isFirst() ) {
					timeValue = timing.start;
				} else {
					timeValue = timing.getPrevSample();
				}
				if ( timeValue == null ) {
					bad_action = true;
				} else {
					switch ( timeValue.type ) {
						case 1: 	insertTime = timeValue; break;
						default: bad_action = true; break;
					}
				}
			}
		}
		
		if ( bad_action == true ) {
			String template = resources.getString("h");
			MessageFormat doodle = new MessageFormat(template);
			StringBuffer nodeDescr = new StringBuffer();
			nodeDescr.append(master.element.getNodeName());
			String id  = master.elementId;
			if ( id != null && !id.equals("") ) {
				nodeDescr.append(" ").append("id").append("=\"").append(id).append("\"");
			}
			master.reportError(3,
								0,
								doodle.format(new Object[] {nodeDescr}),
								master.element);
			master.dispose();									
			return false;
		}

		// insert into the document
		if (debugEnabled) {
			master.reportError(
				1,
				0,
				"MedXmediaChildrenExternalElement.createInsertMappingOd() - insertTime="+insertTime);
		}
		// The update uses the descriptor and stream ids derived from this context.
		return writeObjectDescriptorUpdate(master, insertTime, master.objectDescriptorId(context), master.esId(context));
	}	

	public MediaObjectInformation getDecoderConfig(TreeExternalElement branch) {
		// The first branch's media file fixes the cached result; later calls return it whatever
		// branch is passed.
		if (this.decoderInfo == null) {
			this.decoderInfo = new MediaObjectInformation(branch.getMediaFile());
		}
		return this.decoderInfo;
	}
}
