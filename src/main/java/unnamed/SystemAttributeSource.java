/*
 * Lets an element expose its system test attributes as one encoded string.
 */
package unnamed;

public interface SystemAttributeSource {
    String getSystemAttributes();
}
