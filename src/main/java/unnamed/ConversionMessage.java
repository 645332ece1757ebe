package unnamed;

import org.w3c.dom.Element;

/**
 * A message about one element (and attribute) of the converted document.
 */
public class ConversionMessage extends LogEvent {
	public Element element;
	public String attribute;

	public ConversionMessage(Xmto2XmtaConverter source, int level, int number, String text, Element element, String attribute) {
		super(source, level, number, text);
		this.element = element;
		this.attribute = attribute;
	}
}
