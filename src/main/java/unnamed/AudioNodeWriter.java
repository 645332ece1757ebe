package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Maps the audio element of the tree to a Sound2D node
 */
public class AudioNodeWriter extends ExternalElementWriter {

//** Attribute Definitions

	private static boolean debug = false;

//** Instance Attributes

	private AudioElement treeAudio = null;

//** Public Methods

	public boolean appendMapping(org.w3c.dom.Element appendTo, ConvertContext cc) {

		// Builds a Sound2D with an AudioSource child. Both nodes register their DEF names in
		// elementsByName.
		org.w3c.dom.Document d = element.document;
		Hashtable elementsByName = element.elementsByName;

	  // create Sound2D node
		org.w3c.dom.Element sound2D = d.createElement("Sound2D");
		// assign def name and attributes
		String d1 = treeAudio.key(cc);
		sound2D.setAttribute("DEF", d1);
		elementsByName.put(d1, sound2D);
		
		// The node is appended to its parent before its children are added.
		appendTo.appendChild(sound2D);

		Node source = sound2D.appendChild(d.createElement("source"));
		org.w3c.dom.Element txAppearance = d.createElement("AudioSource");
		String attr = treeAudio.objectDescriptorId(cc);
			attr = "od://"+attr;
		txAppearance.setAttribute("url", attr);
		attr = treeAudio.sourceKey(cc);
		// assign def name and attributes
		txAppearance.setAttribute("DEF", attr);
		elementsByName.put(attr, txAppearance);

		source.appendChild(txAppearance);
		
		return true;
	}

	/** Binds this writer to the given audio element.
	*/
	public void init(Xmto2XmtaConverter parent, XmtElement qRes) throws Exception {

	  // super.init runs first, so a qRes that is not an ExternalElementNode is rejected there
	  // before this check.
	  super.init(parent, qRes);

		if (qRes instanceof AudioElement) {
			treeAudio = (AudioElement)qRes;

			if (debug) {
				this.log(1,0
					,"MedAudio.init() - treeAudio_=" + treeAudio);
			}
		} else {
			if (debug) {
				this.log(1,0
					,"MedAudio.init() - element=" + qRes
					+ " is not an instance of xmto2xmta.tree.audio");
			}
			throw new Exception("");
		}

	} // init

	public String toString() {
		return "<MedAudio>"
		+ super.toString()
		+ "</MedAudio>";
	}

}
