package unnamed;

import java.io.IOException;

/**
 * Creates the stream processor of an audio object descriptor by its objectTypeIndication: MPEG-4
 * audio (AAC) plays through AudioStreamPlayer, MPEG-1/2 audio through MpegFrameDecoder. The
 * object's media object goes into the track table under the OD id.
 */
public class Type5Processors {
	public static StreamProcessor create(int objectType, Record od, ParserState state, Options clock,
			TrackTable tracks) throws IOException {
		StreamProcessor processor;
		switch (objectType) {
		case 0x40:
			processor = new StreamFactoryB();
			break;
		case 0x69:
		case 0x6b:
			processor = new StreamFactoryA();
			break;
		default:
			return null;
		}
		Controller audio = new Controller();
		tracks.put(od.type, audio);
		processor.initialize(od, state, clock, audio);
		return processor;
	}
}
