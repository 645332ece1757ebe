/*
 * Gathers the state of one stream: the cursors and read state made in the constructor, plus
 * fixed-size tables of entries, tags, ranges, mappings and strings. The constructor's capacity
 * sets the length of offsets, sizes and lengths, and of every table the add and set methods
 * allocate on first use. No table grows: addEntry and addTag return false once capacity rows are
 * filled, and setMapping and setRange return false for an index at or past capacity. Strings have
 * their own capacity from setStringCapacity, and getString and setStringAt ignore indices outside
 * it.
 */
package unnamed;

/**
 * Stores the information related to, read from or added to a stream.
 */
public class StreamInfo2 {

  public int rate;

  public int channelCount;

  public int blockSize;

  public boolean ended;

  public ReadState readState;

  public Scratch scratch;

  public ByteCursor byteCursor;

  public DataCursor dataCursor;

  public Setup setupA;

  public Setup setupB;

  /**
   * Set by the constructor; fixes the row count of each table here.
   */
  public int capacity;

  public int entryCount;

  public Range[] ranges;

  public int rangeCount;

  public int submapCount;

  public BufferState[] mappings;

  public int numMappings;

  /** The tracks of the MP4 file, for PacketBuilder.addChunkPackets. */
  public TrackBox[] tracks;

  public int mappingCount;

  public int[] offsets;

  public int[] sizes;

  public int[] lengths;

  public int position;

  public String name;

  public int winStart;

  public int stringCapacity;

  private String[] strings;

  /**
   * Next free row for addEntry, and so the count of filled rows.
   */
  public int attrCount;

  public int auxA;

  public int auxB;

  public int auxC;

  public int auxD;

  public int[] entryValues;

  public boolean[] entryFlags;

  public String[] entryNames;

  public byte[] dataA;

  public byte[] dataB;

  // Parallel arrays, one row per tag entry.
  public int tagCount;

  public int[] tagA;

  public int[] tagB;

  public int[] tagC;

  public int[] tagD;

  public int[] tagE;

  public int[] tagF;

  public int[] tagG;

  public int[] tagH;

  public int[] tagI;

  public String[] tagNames;

  public int[] tagSizes;

  public int[][] tagValues;

  public int[][] tagOffsets;

  public byte[][] tagData;

  /**
   * Constructs a new StreamInfo2 object using the specified capacity.
   * 
   * @param capacity
   */
  public StreamInfo2(int capacity) {
    // Only the cursors, read state and scratch are built here; the entry, tag, range, mapping and
    // string tables start null, so code that reads those fields directly can meet null before the
    // matching add or set call.
    ended = false;
    readState = new ReadState();
    scratch = new Scratch();
    byteCursor = new ByteCursor();
    dataCursor = new DataCursor();

    this.capacity = capacity;

    ranges = null;
    mappings = null;
    offsets = new int[capacity];
    sizes = new int[capacity];
    lengths = new int[capacity];
    position = 0;
    winStart = 0;
    stringCapacity = 0;
    name = null;
    strings = null;
    attrCount = 0;
    auxB = 0;
    auxD = 0;
    entryValues = null;
    entryNames = null;
    dataA = null;
    dataB = null;
    tagCount = 0;
    tagA = null;
    tagB = null;
    tagC = null;
    tagD = null;
    tagE = null;
    tagF = null;
    tagG = null;
    tagH = null;
    tagNames = null;
    tagSizes = null;
    tagValues = null;
    tagOffsets = null;
    tagData = null;
  }

  /**
   * Writes value and flag before copying name, so a null name throws NullPointerException with
   * that row half written and attrCount not advanced.
   */
  public boolean addEntry(int value, String name, boolean flag) {
    if (entryValues == null) {
      entryValues = new int[capacity];
    }
    if (entryNames == null) {
      entryNames = new String[capacity];
    }
    if (entryFlags == null) {
      entryFlags = new boolean[capacity];
    }
    // With capacity 2, the first two calls fill rows 0 and 1, and the third returns false and
    // stores nothing.
    if (this.attrCount < capacity) {
      this.entryValues[this.attrCount] = value;
      this.entryFlags[this.attrCount] = flag;
      this.entryNames[this.attrCount] = new String(name);
      ++this.attrCount;
      return true;
    }
    return false;
  }

  public boolean addTag(int size, String name) {
    if (tagA == null) {
      tagA = new int[capacity];
    }
    if (tagB == null) {
      tagB = new int[capacity];
    }
    if (tagC == null) {
      tagC = new int[capacity];
    }
    if (tagD == null) {
      tagD = new int[capacity];
    }
    if (tagE == null) {
      tagE = new int[capacity];
    }
    if (tagF == null) {
      this.tagF = new int[capacity];
    }
    if (tagG == null) {
      this.tagG = new int[capacity];
    }
    if (tagH == null) {
      this.tagH = new int[capacity];
    }
    if (tagI == null) {
      this.tagI = new int[capacity];
    }
    if (tagNames == null) {
      tagNames = new String[capacity];
    }
    if (tagSizes == null) {
      tagSizes = new int[capacity];
    }
    if (tagValues == null) {
      tagValues = new int[capacity][];
    }
    if (tagOffsets == null) {
      tagOffsets = new int[capacity][];
    }
    if (tagData == null) {
      tagData = new byte[capacity][];
    }
    if (tagCount < capacity) {
      tagNames[tagCount] = new String(name);
      tagSizes[tagCount] = size;
      // A size of 3 gives this row three-element value, offset and data arrays; a zero or negative
      // size leaves them null.
      if (size > 0) {
        tagValues[tagCount] = new int[size];
        tagOffsets[tagCount] = new int[size];
        tagData[tagCount] = new byte[size];
      }
      ++tagCount;
      return true;
    }
    return false;
  }

  /**
   * Yields null before setStringCapacity runs, since stringCapacity starts at 0.
   */
  public String getString(int index) {
    if (index >= 0 && index < this.stringCapacity) {
      return this.strings[index];
    }
    return null;
  }

  /**
   * Replaces any earlier BufferState at slot max with a fresh one reset with min.
   */
  public boolean setMapping(int max, int min) {
    if (mappings == null) {
      mappings = new BufferState[capacity];
    }
    if (max < capacity) {
      BufferState ps = (mappings[max] = new BufferState());
      ps.reset(min);
      return true;
    }
    return false;
  }

  public boolean setRangeSlot(int index, int start, long limit) {
    return setRange(index, start, limit);
  }

  /**
   * The table is allocated even when index is at or past capacity and false is returned.
   */
  public boolean setRange(int index, long start, long limit) {
    if (ranges == null) {
      this.ranges = new Range[capacity];
    }
    if (index < capacity) {
      ranges[index] = new Range();
      ranges[index].setBounds(start, limit);
      return true;
    }
    return false;
  }

  public void setStringAt(String s, int index) {
    if (strings != null && index >= 0 && index < this.stringCapacity) {
      strings[index] = new String(s);
    }
  }

  public void setName(String s) {
    name = new String(s);
  }

  /**
   * Accepts only 1 to 1023: 1024 or 0 is ignored and keeps the old array, while 10 replaces it
   * with ten empty slots, indices 0 to 9.
   */
  public void setStringCapacity(int stringCount) {
    if (stringCount > 0 && stringCount < 1024) {
      strings = new String[stringCount];
      stringCapacity = stringCount;
    }
  }
}
