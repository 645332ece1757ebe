/*
 * A link whose target is a TargetNode. load stores what resolve returns for a non-null TreeNode,
 * and setTarget casts the Container it gets, so anything other than a TargetNode or null throws
 * ClassCastException.
 */
package unnamed;

public final class ReferenceNode extends Link {
    private TargetNode target;

    public ReferenceNode(final Container container, final int n, final int n2, final int n3, final String s) {
        super(container, n, n2, n3, s);
    }

    public void load(final Component component) {
        // A null component leaves the current target unchanged.
        if (component != null) {
            this.target = (TargetNode) this.resolve((TreeNode) component);
        }
    }

    public Container getTarget() {
        return this.target;
    }

    public void copyFrom(final Copyable copyable) {
    }

    public void setTarget(final Container target) {
        this.target = (TargetNode) target;
    }
}
