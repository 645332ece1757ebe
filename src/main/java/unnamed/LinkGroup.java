/*
 * A group node that holds three ChildListNode lists plus vector and angle properties, and forwards
 * each propagation pass to every entry of its children list. During a pass it may enter a new
 * context for its children. It also makes itself the relay whenever some child's target is a
 * running Component2.
 */
package unnamed;

import java.util.Enumeration;

public final class LinkGroup extends Group implements Drawable, Renderable {
    public final ChildListNode startLinks = new ChildListNode(this, -1, 0, -1, null);
    public final ChildListNode endLinks = new ChildListNode(this, -1, 1, -1, null);
    public final ChildListNode children = new ChildListNode(this, 0, 2, 0, null);
    public final FloatsProperty offsetVec = new FloatsProperty(this, 1, 3, 1, null);
    public final AngleProperty angleA = new AngleProperty(this, 2, 4, 2, null);
    public final FloatsProperty offsetScale = new FloatsProperty(this, 3, 5, 3, null, new ObjectNode(1.0f, 1.0f));
    public final AngleProperty angleB = new AngleProperty(this, 4, 6, 4, null);
    public final FloatsProperty extentVec = new FloatsProperty(this, 5, 7, 5, null);

    /**
     * Properties of depth 0 to 2 make the parent attach this group, and any other depth detaches
     * it. Without a parent nothing happens, and the result is always true.
     */
    public boolean handleEvent(int i, final Property prop) {
        if (super.parent != null) {
            if (prop.depth >= 0 && prop.depth <= 2) {
                super.parent.attach(this);
            }
            else {
                super.parent.detach(this);
            }
        }
        return true;
    }

    public Enumeration getChildren() {
        return this.children.getEntries().elements();
    }

    /**
     * child1 selects the insertChild mode, and child2 is the index that only mode 0 uses.
     */
    public void attachChild(final int child1, final int child2, final Link link) {
        // The owner is set before insertion so it is in place when insertChild fires its change.
        // The link must be an ItemNode or the cast throws.
        link.parent = this.children;
        this.children.insertChild(child1, child2, (ItemNode) link);
    }

    public void propagate(Visitor visitor, int visitID, int interestID, int order, Context context, boolean enabled, Layer layer, long time, Group relay) {
        super.propagate(visitor, visitID, interestID, order, context, enabled, layer, time, relay);
        // Bit 2 of interestID gives the children a context entered for this group, through the
        // reassigned local.
        if ((interestID & 2) != 0) {
            context = context.enter(this);
        }
        // Bit 0x40 of visitID visits the group itself with code 64, before any child.
        if ((visitID & 0x40) != 0) {
            visitor.visit(this, 64, order, context, enabled, relay);
        }
        // This first pass finishes before any child propagates, so every child gets the same
        // relay. One running child is enough to switch the relay to this group.
        if ((interestID & 0x40) != 0) {
            Enumeration i = this.getChildren();
            do {
                if (!i.hasMoreElements()) break;
                final Container container = ((ItemNode)(i.nextElement())).getTarget();
                // a running child makes this group the relay
                if (container instanceof Component2) {
                    if (((Component2) container).isRunning()) {
                        relay = this;
                    }
                }
            } while (true);
        }
        // The second pass propagates to each child entry with the possibly updated context and
        // relay.
        Enumeration e = this.getChildren();
        do {
            if (!e.hasMoreElements()) break;
            ((ItemNode)(e.nextElement())).propagate(visitor, visitID, interestID, order, context, enabled, layer, time, relay);
        } while (true);
    }
}
