package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the mappers: maps one element of the conversion tree into the XMT-A document. A pass
 * creates it, calls init and then applyMapping.
 */
public abstract class MediaConverterBase {
	public XmtElement element;
	public Xmto2XmtaConverter converter;

	public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
		this.converter = converter;
		this.element = element;
	}

	public abstract void applyMapping();

	public void log(int level, int number, String text) {
		element.reportError(level, number, text);
	}

	public void log(int level, int number, String text, Element where) {
		element.reportError(level, number, text, where);
	}

	/** Queues a par at time 0 holding an Insert at atNode as the element's output; returns the Insert. */
	protected Element insertAtStart(String atNode) {
		Document doc = element.document;
		Element par = doc.createElement("par");
		par.setAttribute("begin", TimeFormatter.format(0L));
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", atNode);
		par.appendChild(insert);
		element.addChild(par);
		return insert;
	}

	public String toString() {
		return String.valueOf(element);
	}
}
