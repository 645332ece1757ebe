/*
 * Adds a public byte array to the position and limit from BaseCursor.
 */
package unnamed;

public class ByteCursor extends BaseCursor {
    public byte[] data;
}
