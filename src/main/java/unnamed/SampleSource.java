package unnamed;

import java.io.IOException;

/**
 * A sample as a track reader hands it on: its bytes and whether it is a sync sample.
 */
public abstract class SampleSource {
	public abstract byte[] getData() throws IOException;

	public abstract boolean isSync();
}
