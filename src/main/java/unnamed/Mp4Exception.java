package unnamed;

import java.io.IOException;

/** An MP4 file or box is malformed or cannot be written. */
public class Mp4Exception extends IOException {

  public Mp4Exception() {
  }

  public Mp4Exception(String message) {
    super(message);
  }

}
