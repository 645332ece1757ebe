/*
 * Base holding a long position and long limit for cursor subclasses; a limit of -1 means no limit,
 * and setPosition restores it.
 */
package unnamed;

public abstract class BaseCursor {
  public long limit;

  private long position;

  public int flags;

  /**
   * Creates a new BaseCursor object.
   */
  public BaseCursor() {
    this.limit = -1;
    this.position = 0;
    this.flags = 0;
  }

  public int getPosition() {
    // The shift leaves zero only for 0 to 2^31-1, so a position of 2^31 or of -1 yields -1.
    if (position >> 31 == 0L) {
      return (int) position;
    } else {
      return -1;
    }
  }

  public void setPosition(int position) {
    this.position = position;
    this.limit = -1;
  }

  public void setWithLimit(int position, long limit) {
    this.position = position;
    this.limit = limit;
  }

  public void setRange(long position, long limit) {
    this.position = position;
    this.limit = limit;
  }
}
