/*
 * Container node holding four property fields, each built with its own index triple. handleEvent
 * accepts every event. propagate first runs the container's propagation, then visits this node
 * when mask bit 8 is set. It then hands the same arguments to dataBox so its subtree is reached
 * too.
 */
package unnamed;

public final class DataRefBox extends Container
    implements Drawable, Renderable
{

    public DataRefBox()
    {
        urlBox = new AngleProperty(this, 0, 0, 0, null);
        urnBox = new FloatsProperty(this, 1, 1, 1, null);
        dataBox = new ItemNode(this, 2, 2, 2, null);
        entryBox = new BoolProperty(this, 3, -1, -1, null);
    }

    public boolean handleEvent(int stamp, Property property)
    {
        // The switch has only a default branch, so every depth returns true.
        switch(property.depth)
        {
        default:
            return true;
        }
    }

    public void propagate(Visitor visitor, int visitMask, int interestMask, int order, Context context, boolean enabled, Layer layer, 
            long time, Group group)
    {
        super.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, group);
        if((visitMask & 8) != 0)
            visitor.visit(this, 8, order, context, enabled, group);
        dataBox.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, group);
    }

    public final AngleProperty urlBox;
    public final FloatsProperty urnBox;
    public final ItemNode dataBox;
    public final BoolProperty entryBox;
}
