package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A raw elementary-stream file (MP3, AAC, MPEG-4 video) read as one access unit per readFrame.
 * getPacketSize gives the stream's objectTypeIndication and getBufferSize its decoder buffer
 * size, as the subclasses return them.
 */
public abstract class ElementaryStream {
	protected InputStream inputStream;
	// With a fixed rate, frames are timed fixedFrameDuration apart in fixedTimeScale units.
	public boolean fixedRate = false;
	public long fixedFrameDuration = 0;
	public long fixedTimeScale = 0;

	public void open(int packetSize, InputStream in) throws IOException {
		inputStream = in;
	}

	public void close() throws IOException {
		if (inputStream != null)
			inputStream.close();
		inputStream = null;
	}

	public abstract CacheFrame readFrame() throws IOException;

	public abstract int getBufferSize();

	public abstract RawBox getDecoder();

	public abstract int getPacketSize();

	public abstract int getTimeScale();

	public abstract int getStreamType();
}
