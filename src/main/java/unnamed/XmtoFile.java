/*
 * Creates an empty XMT-O document whose root declares the XMT-O namespaces, XML Schema instance
 * and XLink, and pairs the XMT-O namespace with getSchemaLocation.
 */
package unnamed;

public class XmtoFile extends XmtFileSchema {
   public boolean createXmtoDocument() {
      String rootTag = "XMT-O";
      StringBuffer rootAttributes = new StringBuffer();
      rootAttributes.append("xmlns=\"urn:mpeg:mpeg4:xmto:schema:2002\"");
      rootAttributes.append(" xmlns:xmto=\"urn:mpeg:mpeg4:xmto:schema:2002\"");
      rootAttributes.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
      rootAttributes.append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
      // Call setSchemaLocation first; a null location is appended as the text null.
      rootAttributes.append(" xsi:schemaLocation=\"urn:mpeg:mpeg4:xmto:schema:2002 ").append(getSchemaLocation()).append("\"");

      return createEmptyDocument(rootTag, rootAttributes.toString());
   }
}
