package unnamed;

// ============================================================================
// ChannelBase
// A section in the packet system
// ============================================================================
public abstract class ChannelBase implements Event {
	private int frameSize;
	/**
      Create a new decoder section.
     */
    public ChannelBase(Context2 reader, Options clock, Controller listener) {
	// attach() below runs before any subclass constructor body, so a listener must not rely on
	// subclass fields yet.
	this.context = reader;
	this.sink = clock;
	this.owner = listener;
	frameSize = reader.streamId;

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
    public void attachListener(EventHandler handler, int delayMs) {
	sink.addHandler(handler, delayMs);
    }

    private Context2 context;
    private Controller owner;
    private Options sink;
}
