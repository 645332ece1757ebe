package unnamed;

import java.io.IOException;

/**
 * Reads the samples (RTP packet instructions) of a hint track, registered as its track's reader.
 */
public class HintReader extends BaseDecoder {
	public HintReader(Mp4File file, int trackId) throws IOException {
		super(file, trackId, null);
		file.addHintTrack(this, trackId);
	}
}
