/*
 * Wraps an AAC elementary stream. open builds an AacStreamReader over the input, then uses two
 * reader flags to choose the ADIF or ADTS path. Either path builds the decoder config from the
 * reader's profile, sample-rate index and a channel count. readFrame and getTimeScale go through
 * the reader, so open must run before them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class AacStream
		extends ElementaryStream {
	private AacStreamReader parser;
	private AudioSpecificConfig channelState;
	private AvcConfig decoder;

	public CacheFrame readFrame() throws IOException {
		return parser.readFrame();
	}

	public int getBufferSize() {
		// Scales the reader's size by 24, e.g. a reader size of 1024 gives 24576.
		return parser.getBufferSize() * 24;
	}

	public RawBox getDecoder() {
		return decoder;
	}

	public int getPacketSize() {
		return 64;
	}

	public int getTimeScale() {
		return parser.sampleRate;
	}

	public int getStreamType() {
		return 5;
	}

	public void open(int packetSize, InputStream in) throws IOException {
		super.open(packetSize, in);
		parser = new AacStreamReader(packetSize, in);
		// ADIF is checked first. A stream that passes neither check is rejected here, so a failed
		// open leaves decoder unset.
		if (isAdif())
			openAdif();
		else if (isAdts())
			openAdts();
		else
			throw new IOException("Invalid AAC audio stream");
	}

	private boolean isAdif() {
		return parser.adif;
	}

	private boolean isAdts() {
		return parser.crcPresent;
	}

	private void openAdif() throws IOException {
		int chans = 0;
		SlConfigDescriptor sl = parser.config;
		if (sl != null) {
			// The channel count is the number of set flags in the program config; a count above
			// two is stored as 0, while the descriptor itself is still kept.
			chans = sl.countSetFlags();
			if (chans > 2) {
				chans = 0;
			}
			channelState = new AudioSpecificConfig(chans);
			channelState.programConfig = sl;
		} else {
			throw new IOException("Invalid ADIF AAC audio stream - no PCE");
		}
		// The reader's profile is passed plus one, e.g. a reader profile of 1 gives 2.
		decoder = new AvcConfig(parser.profile + 1,
				parser.sampleRateIndex, chans, channelState);
	}

	private void openAdts() throws IOException {
		int chans = parser.channelConfig;
		// A channel config of 0 means the count must come from the program config; any other value
		// is used directly with no descriptor attached.
		if (chans == 0) {
			SlConfigDescriptor sl = parser.config;
			if (sl != null) {
				chans = sl.countSetFlags();
				if (chans > 2) {
					chans = 0;
				}
				channelState = new AudioSpecificConfig(chans);
				channelState.programConfig = sl;
			} else {
				throw new IOException("Invalid ADTS AAC audio stream - channel config 0 but no PCE");
			}
		} else {
			channelState = new AudioSpecificConfig(chans);
		}
		decoder = new AvcConfig(parser.profile + 1,
				parser.sampleRateIndex, chans, channelState);
	}
}
