package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The streams of a scene (the initial object descriptor's, or an inline scene's): its object
 * descriptor stream goes to a PacketProcessor, its scene stream to a DecoderSession whose commands
 * the scene (the entry) runs. The scene's object descriptors name their renderers in its own
 * track table.
 */
public class EntryStreamProcessor extends StreamProcessor {
	private final PendingEntry entry;

	public EntryStreamProcessor( final Record od, final ParserState state, final Options clock, final PendingEntry entry ) throws IOException {
		this.entry = entry;
		initialize(od, state, clock, entry);
	}

	public Event create( final int streamType, final Context2 channel, final Options clock, final Attribute esd, final Controller owner ) throws IOException {
		switch ( streamType ) {
			case 1:
				return new PacketProcessor(channel, clock, clock, entry.tracks, entry.state);
			case 3:
				return new DecoderSession(channel, clock, entry, new StreamContext(esd.description.decoderConfig.getData()), new Hashtable());
			default:
				return null;
		}
	}

	public void initialize( final Record od, final ParserState state, final Options clock, final Controller owner ) throws IOException {
		entry.state = state;
		super.initialize(od, state, clock, owner);
	}
}
