/*
 * allocate replaces the array with count new Entry objects, each already reset, so no slot is left
 * null.
 */
package unnamed;

public class EntryArray extends BaseCursor {
    public int count;
    public Entry[] entries;

    public void allocate(int count) {
        this.count = count;
        this.entries = new Entry[count];
        // A negative count has already thrown NegativeArraySizeException when the array was
        // created.
        for (int i = 0; i < count; i++) {
            this.entries[i] = new Entry();
            this.entries[i].reset();
        }
    }
}
