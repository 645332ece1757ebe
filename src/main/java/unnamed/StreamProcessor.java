package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Starts the streams of one object descriptor: for each ES descriptor it opens a channel, has
 * the subclass create the stream's handler, then attaches the stream's source to the channel.
 */
public abstract class StreamProcessor {
	/** Access units queued per channel. */
	public static final int CHANNEL_CAPACITY = 32;
	private final Vector events = new Vector();
	private final Vector sources = new Vector();

	public abstract Event create(int streamType, Context2 channel, Options clock, Attribute esd, Controller owner)
			throws IOException;

	public void initialize(Record od, ParserState state, Options clock, Controller owner) throws IOException {
		for (int i = 0; i < od.attributeCount(); i++) {
			Attribute esd = od.getAttribute(i);
			Context2 channel = new Context2(esd.trackId, CHANNEL_CAPACITY);
			PacketSource source = state.getPage(esd.trackId);
			Event event;
			try {
				event = create(esd.description.streamType, channel, clock, esd, owner);
			} catch (IOException e) {
				channel.close();
				close();
				throw e;
			}
			if (event == null || source == null) {
				channel.close();
				continue;
			}
			events.addElement(event);
			sources.addElement(source);
			source.attachSink(channel);
		}
	}

	/** Stops the sources and the handlers. */
	public void close() {
		for (int i = 0; i < sources.size(); i++) {
			try {
				((PacketSource) sources.elementAt(i)).stop();
			} catch (IOException e) {
			}
		}
		for (int i = 0; i < events.size(); i++)
			((Event) events.elementAt(i)).close();
		sources.removeAllElements();
		events.removeAllElements();
		release();
	}

	/** Frees what the processor shares between its streams. */
	public void release() {
	}
}
