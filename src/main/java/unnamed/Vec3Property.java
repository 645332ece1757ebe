/*
 * A property holding three floats that can be loaded from a ClassNode's x, y and z, set from an
 * array, or copied from another Vec3Source. getValues returns the internal array itself, so
 * callers see later changes and can modify it.
 */
package unnamed;

public final class Vec3Property extends Property implements Vec3Source {
    private final float[] values = new float[3];

    public Vec3Property(final Container container, final int n, final int n2, final int n3, final String s) {
        super(container, n, n2, n3, s);
    }

    public Vec3Property(final Container container, final int n, final int n2, final int n3, final String s, final float[] initial) {
        super(container, n, n2, n3, s);
        this.setValues(initial);
    }

    public void load(final Component component) {
        // A null node keeps the current values.
        if (component == null) {
            return;
        }
        final ClassNode vectorNode = (ClassNode) component;
        this.values[0] = vectorNode.x;
        this.values[1] = vectorNode.y;
        this.values[2] = vectorNode.z;
    }

    public float[] getValues() {
        return this.values;
    }

    /**
     * Reads only the first three entries, so a four-entry vector loses its last entry, and a
     * shorter array throws.
     */
    public void setValues(final float[] array) {
        this.values[0] = array[0];
        this.values[1] = array[1];
        this.values[2] = array[2];
    }

    /**
     * Throws ClassCastException unless the argument is a Vec3Source; the values are copied element
     * by element, not shared.
     */
    public void copyFrom(final Copyable copyable) {
        this.setValues(((Vec3Source) copyable).getValues());
    }
}
