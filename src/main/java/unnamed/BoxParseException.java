package unnamed;

/** A descriptor or box could not be read from its bit stream. */
public class BoxParseException extends ParseException {

  public BoxParseException() {
  }

  public BoxParseException(String message) {
    super(message);
  }

}
