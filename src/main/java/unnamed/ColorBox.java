/*
 * Node with one AngleProperty built with a 1.0 argument; any property event asks the parent box to
 * update, when one is set, and returns true.
 */
package unnamed;

public final class ColorBox extends ColorBoxBase
{

    public ColorBox()
    {
        colorBox = new AngleProperty(this, 0, 0, 0, null, 1.0F);
    }

    public boolean handleEvent(int i, Property property)
    {
        if(super.parentBox != null)
            super.parentBox.update();
        return true;
    }

    public final AngleProperty colorBox;
}
