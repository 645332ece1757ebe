/*
 * Hands out a collection's ItemNode entries as an array so that another node can copy them.
 */
package unnamed;

public interface CollectionSource extends Copyable {
    ItemNode[] toArray();
}
