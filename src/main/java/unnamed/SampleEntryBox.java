/*
 * Node with six property fields, two of them boolean properties built with an extra true argument.
 * Any property event asks the parent box to update when a parent is set, and the event is always
 * accepted.
 */
package unnamed;

public final class SampleEntryBox extends VisualSampleBase
{

    public SampleEntryBox()
    {
        widthBox = new BoolProperty(this, 0, 0, 0, null, true);
        heightBox = new BoolProperty(this, 1, 1, 1, null, true);
        codecBox = new FloatArrayValue(this, 2, 2, 2, null);
        pixelBox = new AngleProperty(this, 3, 3, 3, null);
        depthBox = new AngleProperty(this, 4, 4, 4, null);
        colorBox = new AngleProperty(this, 5, 5, 5, null);
    }

    public boolean handleEvent(int i, Property property)
    {
        if(super.parentBox != null)
            super.parentBox.update();
        return true;
    }

    public final BoolProperty widthBox;
    public final BoolProperty heightBox;
    public final FloatArrayValue codecBox;
    public final AngleProperty pixelBox;
    public final AngleProperty depthBox;
    public final AngleProperty colorBox;
}
