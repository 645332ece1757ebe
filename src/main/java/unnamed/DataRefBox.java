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

    public boolean handleEvent(int i, Property property)
    {
        switch(property.depth)
        {
        default:
            return true;
        }
    }

    public void propagate(Visitor visitor, int i, int j, int k, Context contextflags, boolean flag, Layer layer, 
            long l, Group group)
    {
        super.propagate(visitor, i, j, k, contextflags, flag, layer, l, group);
        if((i & 8) != 0)
            visitor.visit(this, 8, k, contextflags, flag, group);
        dataBox.propagate(visitor, i, j, k, contextflags, flag, layer, l, group);
    }

    public final AngleProperty urlBox;
    public final FloatsProperty urnBox;
    public final ItemNode dataBox;
    public final BoolProperty entryBox;
}
