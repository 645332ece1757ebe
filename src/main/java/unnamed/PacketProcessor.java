/*
 * Runs a decode thread that takes packets from the input, parses each into boxes and splits them.
 * Entry-list and child-table boxes are dispatched on this thread once the sink has been advanced
 * to the packet's end time. All other boxes go to a BatchWriter, whose own thread later calls
 * dispatchAll. Dispatching keeps a table of stream handlers keyed by entry type, creating them on
 * add boxes and closing them on remove boxes. close stops the decode thread first, then closes the
 * handlers and shuts down the batch writer.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// ============================================================================
// PacketProcessor
// A section decoder
// ============================================================================
public class PacketProcessor extends ChannelBase implements Runnable {
    private BatchWriter batchWriter;
    private Options sink;
private TrackTable tracks;
    private ParserState handlerFactory;
    private Hashtable handlers = new Hashtable();
    private Options mixSink;
    private Vector syncQueue = new Vector();
private int frameSize3;
    private volatile boolean stopped;
    private FrameData inputList;
    private Context2 input;
    private long minTime = 9223372036854775807L;
    private Vector asyncQueue = new Vector();
private Thread thread;
    /**
      Create a new PacketProcessor.
     */
    public PacketProcessor(Context2 reader, Options sink,
				Options mixSink, TrackTable tracks,
				ParserState handlerFactory) {
	// A null listener is passed, so the base class attaches nothing.
	super(reader, sink, null);
	this.input = reader;
	this.sink = sink;
	this.mixSink = mixSink;
	frameSize3 = reader.streamId;
	this.tracks = tracks;
	this.handlerFactory = handlerFactory;

	inputList = new FrameData();
		// The batch writer and the decode thread start only after all fields are set; both use
		// reader.streamId for their sink calls.
		batchWriter = new BatchWriter(this, this.sink, frameSize3);
		thread = new Thread(this);
	thread.start();
    }

    /**
      Parses the objects of a packet into the input list.
     */
    public void processBlock(CacheFrame packet) throws
								    BoxParseException {
	// Replaces the list that partition reads next, so the previous packet's boxes are dropped.
	inputList = new FrameData(packet.data, packet.size);
    }

    /**
      Writes all decoded objects to their destinations.
     */
    public void dispatchAll(Vector items) {
	int count = items.size();

	// dispatchAll runs both on the decode thread and on the batch writer's thread. The vector is
	// emptied afterwards, so the decode loop can reuse its syncItems vector.
	for (int i = 0; i < count; i++) {
	    dispatch((AbstractBox) items.elementAt(i));
	}

	items.removeAllElements();
    }

    private void dispatch(AbstractBox _box) {
	// Box types other than these five are ignored.
	if (_box instanceof EntryListBox) {
	    handleAdd((EntryListBox) _box);

	} else if (_box instanceof IntegerListBox) {
	    handleRemove((IntegerListBox) _box);

	} else if (_box instanceof ChildTableBox) {
	    handleType3((ChildTableBox) _box);

	} else if (_box instanceof PairListBox) {
		handleType4((PairListBox) _box);

	} else if (_box instanceof ValueListBox) {
	    handleType6((ValueListBox) _box);
	}
    }

    private void handleAdd(EntryListBox _box) {
	int count = _box.entryCount;
	Record[] entries = _box.entries;

	for (int i = 0; i < count; i++) {
	    Integer id = new Integer(entries[i].type);

	    // An id that already has a handler keeps it. A handler that could not be created is not
	    // stored, so a later add box with the same id tries again.
	    if (!handlers.containsKey(id)) {
		StreamProcessor handler = createHandler(entries[i]);
		if (handler != null) {
		    handlers.put(id, handler);
		}
	    }
	}
    }

    private StreamProcessor createHandler(Record record) {
	int type;
	int subtype;
	SampleDescription descriptor = record.getAttribute(0).description;
type = descriptor.streamType;
subtype = descriptor.objectType;

	try {
	    // Stream types 1 and 3 also register a pending entry in the track table, and types 4 and 5
	    // are built by factories from the subtype. Type 9 loads unnamed.StreamPool by name with a
	    // null controller. Any other type, or an exception, yields null.
	    switch (type) {
		case 1:
		case 3: {
		    PendingEntry entry = tracks.createEntry(record.type);
		    return new EntryStreamProcessor(record, handlerFactory, mixSink, entry);
		}

		case 4:
		    return CodecFactory.createDecoder(subtype, record, handlerFactory, mixSink, tracks);

		case 5:
		    return Type5Processors.create(subtype, record, handlerFactory, mixSink, tracks);

		case 9: {
		    Controller instance = null;
		    try {
			StreamProcessor handler = (StreamProcessor) Class.forName("unnamed.StreamPool").newInstance();
			handler.initialize(record, handlerFactory, mixSink, instance);
			return handler;
		    } catch (Exception ex) {
			break;
		    }
		}

		default:
		    break;
	    }

	} catch (Exception ex) {}

	return null;
    }

    private void handleType4(PairListBox box) {}

    private void handleType6(ValueListBox box) {}

    private void handleRemove(IntegerListBox _box) {
	int count = _box.getCount();
	int ids[] = _box.getValues();

	for (int i = 0; i < count; i++) {
	    StreamProcessor handler =
			(StreamProcessor) handlers.remove(new Integer(ids[i]));

	    // The track table entry is removed for each id, whether or not a handler existed.
	    if (handler != null) {
		handler.close();
	    }

	    tracks.remove(ids[i]);
	}
    }

    /**
      The main decode loop.
     */
    public void run() {
	CacheFrame packet;
Vector syncItems;
	try {
	    long logTime = 0;
	    syncItems = new Vector();

	    while (!stopped) {
		// A null packet marks the end of input; requestClose lets the batch writer dispatch what
		// it already holds before it ends.
		if ((packet = input.take()) == null || stopped) {
			batchWriter.requestClose();
		    break;
		}

		// A ParseException drops only the current packet. Other exceptions end the loop, close the
		// input and ask the batch writer to finish.
		try {
		    processBlock(packet);

		    Vector asyncItems = new Vector();
		    partition(syncItems, asyncItems);

		    if (!asyncItems.isEmpty()) {
			    // The packet end time travels with the batch, so the writer advances the sink to
			    // the same time before dispatching.
			    batchWriter.enqueue(asyncItems, packet.end);
			    asyncItems = null;
			}

			    if (!syncItems.isEmpty()) {
				sink.advanceTo(packet.end, frameSize3);

				// stopped is checked again because close may run while advanceTo is in progress;
				// in that case the sync boxes are not dispatched.
				if (!stopped) {
				    dispatchAll(syncItems);
				}
		    }
		} catch (ParseException ex) {

		} finally {
		    packet = null;
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    batchWriter.requestClose();
	} finally {
	    try {
			input.close();

	    } catch (Exception ex) {}

	    thread = null;
	}
    }

    /**
      Split incoming objects to realtime and 'opportunistic' queues.
     */
    public void partition(Vector syncItems, Vector asyncItems) {
	int count = inputList.getBoxCount();

	for (int i = 0; i < count; i++) {
	    AbstractBox _box = inputList.getBox(i);

	    // Only EntryListBox and ChildTableBox are dispatched synchronously; everything else,
	    // including remove boxes, goes through the batch writer.
	    if (_box instanceof EntryListBox
			|| _box instanceof ChildTableBox) {
		syncItems.addElement(_box);
	    } else {
		asyncItems.addElement(_box);
	    }
	}
    }

    /**
      Stop the decoder (close stream, shut down decoder thread,
      close all handlers and the batch writer).

      Closes the reader, asks the decoder thread to terminate and
      waits until it has stopped.
     */
    public void close() {
	Thread joinThread;

	try {
	    input.close();

	} catch (Exception ex) {}

	joinThread = thread;
	stopped = true;

	// While the thread is alive, sink.release is repeated before every 50 ms join step; interrupts
	// are ignored and the wait goes on.
	if (joinThread != null) {
	    while (joinThread.isAlive()) {
		sink.release(frameSize3);

		try {
		    joinThread.join(50);

		} catch (InterruptedException ex) {}
	    }
	}

	// Handlers are closed only after the decode thread has ended; the batch writer is shut down
	// afterwards and the sink is acquired last.
	Enumeration e = handlers.elements();
	while (e.hasMoreElements()) {
	    StreamProcessor handler = (StreamProcessor) e.nextElement();
	    handler.close();
	}

	handlers.clear();
	batchWriter.shutdown();
	sink.acquire(frameSize3);
    }

    private void handleType3(ChildTableBox box) {}
}
