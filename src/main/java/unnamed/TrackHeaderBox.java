package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Group node for a track with ten property fields. Of these, only mediaBox and handlerBox are used
 * by the methods here. Children are ItemNode entries of mediaBox: attachChild points a child's
 * parent at mediaBox and inserts it, and getChildren enumerates them. propagate runs the group's
 * own propagation and visits this node for mask bits 0x20 and 0x100. It then passes the same
 * arguments to every child, so a traversal reaches the whole subtree.
 */
public final class TrackHeaderBox extends Group
    implements Hoverable, Writable
{

    public TrackHeaderBox()
    {
        idBox = new CollectionNode(this, -1, 0, -1, null);
        flagsBox = new CollectionNode(this, -1, 1, -1, null);
        mediaBox = new CollectionNode(this, 0, 2, 0, null);
        handlerBox = new ListNode2(this, 1, 3, 1, null);
        timescaleBox = new AngleProperty(this, 2, 4, 2, null);
        durationBox = new AngleProperty(this, 3, 5, 3, null);
        widthBox = new FloatProperty(this, 4, 6, 4, null);
        heightBox = new FloatProperty(this, 5, 7, 5, null);
        layerBox = new IntProperty(this, 6, -1, -1, null);
        childrenBox = new IntArrayProperty(this, 7, -1, -1, null);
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

    public Enumeration getChildren()
    {
        return mediaBox.getEntries().elements();
    }

    public void attachChild(int mode, int index, Link link)
    {
        // The parent is assigned before the cast, so a link that is not an ItemNode gets mediaBox
        // as its parent and then throws ClassCastException without being inserted.
        link.parent = mediaBox;
        mediaBox.insertItem(mode, index, (ItemNode)link);
    }

    public void propagate(Visitor visitor, int visitMask, int interestMask, int order, Context context, boolean enabled, Layer layer, 
            long time, Group group)
    {
        super.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, group);
        // The two visits are independent, so both fire when the mask has both bits.
        if((visitMask & 0x20) != 0)
            visitor.visit(this, 32, order, context, enabled, group);
        if((visitMask & 0x100) != 0)
            visitor.visit(this, 256, order, context, enabled, group);
        // Children are propagated after this node's own visits, in mediaBox entry order, each with
        // the unchanged arguments.
        for(Enumeration enumeration = getChildren(); enumeration.hasMoreElements(); ((ItemNode)enumeration.nextElement()).propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, group));
    }

    public final CollectionNode idBox;
    public final CollectionNode flagsBox;
    public final CollectionNode mediaBox;
    public final ListNode2 handlerBox;
    public final AngleProperty timescaleBox;
    public final AngleProperty durationBox;
    public final FloatProperty widthBox;
    public final FloatProperty heightBox;
    public final IntProperty layerBox;
    public final IntArrayProperty childrenBox;
}
