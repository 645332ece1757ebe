/*
 * Supplies the float array that a Vec3Property copies from.
 */
package unnamed;

public interface Vec3Source extends Copyable {
    float[] getValues();
}
