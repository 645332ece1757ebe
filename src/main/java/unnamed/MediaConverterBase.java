package unnamed;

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

	public String toString() {
		return String.valueOf(element);
	}
}
