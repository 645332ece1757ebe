/*
 * Starts an empty XMT-A document whose root element carries the default namespace, the xsi
 * namespace and a schemaLocation attribute.
 */
package unnamed;

/**
 * An XMT-A document file.
 */
public class XmtaFile extends XmtFileSchema {
	public boolean createXmtaDocument() {
		StringBuffer rootAttributes = new StringBuffer();
		rootAttributes.append("xmlns=\"urn:mpeg:mpeg4:xmta:schema:2002\"");
		rootAttributes.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		// The schemaLocation value is the namespace, a space, then the location that
		// getSchemaLocation returns.
		rootAttributes.append(" xsi:schemaLocation=\"urn:mpeg:mpeg4:xmta:schema:2002 ").append(getSchemaLocation()).append("\"");
		return createEmptyDocument("XMT-A", rootAttributes.toString());
	}
}
