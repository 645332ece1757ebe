package unnamed;

import java.util.Vector;

/**
 * Container node with eight property fields and a handler list. handleEvent accepts every event,
 * and getSubBoxes exposes the handler list's entries. propagate runs the container's own
 * propagation first and then visits this node once for each of the two mask bits it checks.
 */
public final class MediaInfoBox extends Container
    implements Writable, Hoverable
{

    public MediaInfoBox()
    {
        headerBox = new StringProperty(this, 0, 0, 0, null);
        sizeBox = new BoolProperty(this, 1, 1, 1, null);
        timeBox = new AngleProperty(this, 2, 2, 2, null);
        langBox = new FloatProperty(this, 3, 3, 3, null);
        nameBox = new FloatProperty(this, 4, 4, 4, null);
        handlerBox = new ListNode2(this, 5, 5, 5, null);
        // extraBox and extraBox2 pass -1 for their first two index arguments and have only third
        // indices, 6 and 7.
        extraBox = new FloatProperty(this, -1, -1, 6, null);
        extraBox2 = new BoolProperty(this, -1, -1, 7, null);
    }

    public boolean handleEvent(int stamp, Property property)
    {
        switch(property.depth)
        {
        default:
            return true;
        }
    }

    public Vector getSubBoxes()
    {
        // Returns the Vector from handlerBox.getEntries as is.
        return handlerBox.getEntries();
    }

    public void propagate(Visitor visitor, int visitMask, int interestMask, int order, Context context, boolean enabled, Layer layer, 
            long time, Group group)
    {
        super.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, group);
        // The two checks are independent: a mask carrying both 0x20 and 0x100 causes two visit
        // calls, with 32 and then 256.
        if((visitMask & 0x20) != 0)
            visitor.visit(this, 32, order, context, enabled, group);
        if((visitMask & 0x100) != 0)
            visitor.visit(this, 256, order, context, enabled, group);
    }

    public final StringProperty headerBox;
    public final BoolProperty sizeBox;
    public final AngleProperty timeBox;
    public final FloatProperty langBox;
    public final FloatProperty nameBox;
    public final ListNode2 handlerBox;
    public final FloatProperty extraBox;
    public final BoolProperty extraBox2;
}
