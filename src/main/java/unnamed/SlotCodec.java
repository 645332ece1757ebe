package unnamed;

/**
 * Marks the coder of the scene node tables.
 */
public interface SlotCodec {
}
