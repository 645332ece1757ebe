/*
 * Lets link sources expose a per-context key label, an href and their actuate mode.
 */
package unnamed;

public interface LinkTarget {
   String getKeyLabel(ConvertContext ctx);
   String getHref();
   boolean isOnRequest();
}
