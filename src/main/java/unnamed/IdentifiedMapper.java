package unnamed;

/**
 * Base mapper that looks up the id of the enclosing AtNodeElement
 */
public abstract class IdentifiedMapper extends MediaConverterBase {
    /**
     * Holds the grpup Id of the context grpup
     */
    private String cachedId = null;

    /**
     * Returns the id of the nearest enclosing AtNodeElement, or an empty
     * string if there is none.
     */
    public String getId() {
        // The first result is cached, including the empty string, so later changes to the parents
        // are not seen.
        if (cachedId != null) return cachedId;

        // walk up the parents to the first AtNodeElement
        for (TreeNode2 e = (XmtElement)((TreeNode2)super.element).parent; e != null; e=(XmtElement)e.parent) {
            if (e instanceof AtNodeElement) {
                cachedId = ((AtNodeElement)e).getUserLayersId();
                break;
            }
        }
        // With no enclosing AtNodeElement, the empty string is cached so the walk is not repeated.
        if (cachedId == null) cachedId = "";

        return cachedId;
    }
}
