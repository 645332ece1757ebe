/*
 * Cursor that adds geometry fields and two lists, channels and items, which initLists sizes to the
 * same length.
 */
package unnamed;

public class DataCursor extends BaseCursor {
  public int originX, originY;

  public boolean isSet;

  public String tag;

  public boolean active;

  public int width, height, depth;

  public int rank, extent;

  public IntRecord[] channels;

  public int channelCount;

  public int nextIndex;

  public FlaggedRecord[] items;

  public int itemCapacity;

  public int itemCount;

  public byte[] getItemData(int i) {
    // Throws NullPointerException for a slot that initLists left null.
    return items[i].data;
  }
  
  public IntRecord getChannel(int channel) {
    return this.channels[channel];
  }

  public void reset(int i, int j, long l) {
    initLists(i, j, l);
  }
  /**
   * Replaces both arrays with fresh ones of j null slots and zeroes nextIndex and itemCount, so
   * earlier entries are dropped.
   */
  public void initLists(long i, int j, long l) {
    setRange(i, l);
    channelCount = j;
    channels = new IntRecord[channelCount];
    nextIndex = 0;
    itemCapacity = j;
    items = new FlaggedRecord[itemCapacity];
    itemCount = 0;
  }
}
