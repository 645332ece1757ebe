/*
 * Receives a change code together with its details through onChange.
 */
package unnamed;

public interface Listener {
    void onChange(int change, Change info);
}
