/*
 * A container holding a string-array property and a string property. It accepts every event
 * without action, with handleEvent always returning true, and leaves loading to the superclass.
 */
package unnamed;

public final class TextFlags extends Container implements Drawable, Renderable {
    public final StringArrayProperty titleProp = new StringArrayProperty(this, 0, -1, -1, null);
    public final StringProperty labelProp = new StringProperty(this, 1, -1, -1, null);

    public boolean handleEvent(final int i, final Property prop) {
        return true;
    }

    public void load(final Component[] array) {
        super.load(array);
    }
}
