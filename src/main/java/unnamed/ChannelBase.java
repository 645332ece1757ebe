package unnamed;

// ============================================================================
// ChannelBase
// A section in the packet system
// ============================================================================
public abstract class ChannelBase implements Closeable {
	private int frameSize;
	/**
      Create a new decoder section.
     */
    public ChannelBase(Reader reader, Clock clock, Listener listener) {
	// attach() below runs before any subclass constructor body, so a listener must not rely on
	// subclass fields yet.
	this.context = reader;
	this.sink = clock;
	this.owner = listener;
	frameSize = reader.frameSize;

	// The listener may be null; only a non-null one is told about this channel.
	if (listener != null) {
	    listener.attach(this);
	}
    }

    /**
      Stops decoding and releases the acquired resources.
     */
    public abstract void close();

    /**
      Writes an event.
     */
    public void write(EventHandler handler, int delayMs) {
	sink.schedule(handler, delayMs);
    }

    private Reader context;
    private Listener owner;
    private Clock sink;
}
