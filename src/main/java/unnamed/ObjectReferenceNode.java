/*
 * A link that keeps a Container target, set through setTarget and read through getTarget. load
 * passes a non-null TreeNode to resolve and keeps no return value.
 */
package unnamed;

public final class ObjectReferenceNode extends Link {
    private Container target;

    public ObjectReferenceNode(final Container container, final int n, final int n2, final int n3, final String s) {
        super(container, n, n2, n3, s);
    }

    /**
     * A null component is ignored, leaving the target as it was.
     */
    public void load(final Component component) {
        if (component != null) {
            this.resolve((TreeNode) component);
        }
    }

    public Container getTarget() {
        return this.target;
    }

    public void copyFrom(final Copyable copyable) {
    }

    public void setTarget(final Container target) {
        this.target = target;
    }
}
