/*
 * A property holding four floats that can be loaded from an ArrayNode's x, y, z and w, set from an
 * array, or copied from another Vec4Source. getValues exposes the live internal array.
 */
package unnamed;

public final class Vec4Property extends Property implements Vec4Source {
    private final float[] values = new float[4];

    public Vec4Property(final Container container, final int n, final int n2, final int n3, final String s) {
        super(container, n, n2, n3, s);
    }

    public Vec4Property(final Container container, final int n, final int n2, final int n3, final String s, final float[] initial) {
        super(container, n, n2, n3, s);
        this.setValues(initial);
    }

    public void load(final Component component) {
        // A null node keeps the current values.
        if (component == null) {
            return;
        }
        final ArrayNode attrNode = (ArrayNode) component;
        this.values[0] = attrNode.x;
        this.values[1] = attrNode.y;
        this.values[2] = attrNode.z;
        this.values[3] = attrNode.w;
    }

    public float[] getValues() {
        return this.values;
    }

    /**
     * Copies element by element into the fixed array, so the caller's array is not kept; fewer
     * than four entries throws.
     */
    public void setValues(final float[] array) {
        this.values[0] = array[0];
        this.values[1] = array[1];
        this.values[2] = array[2];
        this.values[3] = array[3];
    }

    /**
     * Throws ClassCastException unless the argument is a Vec4Source.
     */
    public void copyFrom(final Copyable copyable) {
        this.setValues(((Vec4Source) copyable).getValues());
    }
}
