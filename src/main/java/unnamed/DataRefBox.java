package unnamed;

public final class DataRefBox extends PropertyOwner
    implements Drawable, Renderable
{

    public DataRefBox()
    {
        urlBox = new AngleProperty(this, 0, 0, 0, null);
        urnBox = new FloatsProperty(this, 1, 1, 1, null);
        dataBox = new ItemNode(this, 2, 2, 2, null);
        entryBox = new BoolProperty(this, 3, -1, -1, null);
    }

    public boolean isEnabled(int i, Property property)
    {
        switch(property.type)
        {
        default:
            return true;
        }
    }

    public void writeFields(Visitor visitor, int i, int j, int k, VisitContext.ContextFlags contextflags, boolean flag, Layer layer, 
            long l, Group group)
    {
        super.writeFields(visitor, i, j, k, contextflags, flag, layer, l, group);
        if((i & 8) != 0)
            visitor.visit(this, 8, k, contextflags, flag, group);
        dataBox.writeFields(visitor, i, j, k, contextflags, flag, layer, l, group);
    }

    public final AngleProperty urlBox;
    public final FloatsProperty urnBox;
    public final ItemNode dataBox;
    public final BoolProperty entryBox;
}
