/*
 * Thrown when a referenced codebook key is not found in the registry.
 */
package unnamed;

public class MissingCodebookException extends ParseException {

  public MissingCodebookException() {
  }

}
