package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * 'mdat': the media data, kept with the file offset of its first byte.
 */
public class MediaDataBox extends FallbackBox {
	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		attach(getParent(), filePos, size);
		return super.read(in, filePos, size);
	}
}
