package unnamed;

/** A stream or scene element could not be parsed. */
public class ParseException extends Exception {

  public ParseException() {
  }

  public ParseException(String message) {
    super(message);
  }

}
