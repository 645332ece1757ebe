/*
 * Lets an element expose the custom test value it was given.
 */
package unnamed;

public interface CustomTestHolder {
    String getCustomTest();
}
