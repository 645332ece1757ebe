package unnamed;

/**
 * A value source on a route: a target field casts it to its own source type to copy the value.
 */
public interface Copyable {
}
