/*
 * Defines a checked exception type that adds no state or behavior to Exception.
 */
package unnamed;

public class InvalidTypeException extends Exception {}
