/*
 * clear replaces buffer with a new four-char array of zeros.
 */
package unnamed;

public class ScratchBuffer {
  public char[] buffer;

  public void clear() {
    buffer = new char[4];
    buffer[0] = 0;
    buffer[1] = 0;
    buffer[2] = 0;
    buffer[3] = 0;
  }
}
