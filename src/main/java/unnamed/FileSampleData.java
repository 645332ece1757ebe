package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSampleData extends SampleSource {
    private RandomAccessFile _raf;
    private byte[] _data;
    private int _index;
    public int width;
    public int height;
    public double horizontalDpi;
    public double verticalDpi;
    private boolean sync;
    public boolean padded;
    public long timestamp;

    public FileSampleData(RandomAccessFile raf, int index,
                          int size, int width, 
						  double horInch, double verInch, 
						  boolean isSync) {
        this(raf, index, size, width, horInch, verInch, 
				isSync, false, 0L);
    }

	/**
	* @param raf the random access file object
	* @param index offset from the start of the raf
	* @param size how large is this sample
	* @param width pixel width
	* @param horInch horizontal pixels per inch
	* @param verInch vertical pixels per inch
	* @param isSync true if this is a key frame.
	*/
    public FileSampleData(RandomAccessFile raf, int index, 
                          int size, int width, 
						  double horInch, double verInch, 
						  boolean isSync, boolean padding, long ts) {
        _raf = raf;
        _index = index;
        this.width = size;
        this.height = width;
        this.horizontalDpi = horInch;
        this.verticalDpi = verInch;
        this.sync = isSync;
        this.padded = padding;
        this.timestamp = ts;
    }

    public byte[] getData() throws IOException {
        if (_data == null) {
            _data = new byte[width];
            _raf.seek(_index);
            _raf.readFully(_data);
        }
        return _data;
    }

    public boolean isSync() {
        return sync;
    }
}
