package unnamed;

import java.util.Enumeration;
import java.util.Vector;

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

    public boolean handleEvent(int i, Property property)
    {
        switch(property.depth)
        {
        default:
            return true;
        }
    }

    public Vector getSubBoxes()
    {
        return handlerBox.getEntries();
    }

    public Enumeration getChildren()
    {
        return mediaBox.getEntries().elements();
    }

    public void attachChild(int i, int j, Link link)
    {
        link.parent = mediaBox;
        mediaBox.insertItem(i, j, (ItemNode)link);
    }

    public void propagate(Visitor visitor, int i, int j, int k, Context contextflags, boolean flag, Layer layer, 
            long l, Group group)
    {
        super.propagate(visitor, i, j, k, contextflags, flag, layer, l, group);
        if((i & 0x20) != 0)
            visitor.visit(this, 32, k, contextflags, flag, group);
        if((i & 0x100) != 0)
            visitor.visit(this, 256, k, contextflags, flag, group);
        for(Enumeration enumeration = getChildren(); enumeration.hasMoreElements(); ((ItemNode)enumeration.nextElement()).propagate(visitor, i, j, k, contextflags, flag, layer, l, group));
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
