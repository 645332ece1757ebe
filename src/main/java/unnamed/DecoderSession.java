/*
 * Decodes a section's stream by reading each packet's bits into an ElementList. The list is
 * registered with the controller under the stream config, and the decode thread comes from
 * StreamDecoder.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// ============================================================================
// DecoderSession
// A streaming section decoder
// ============================================================================
public class DecoderSession extends StreamDecoder {
    private Vector pendingA = new Vector();
    private Vector pendingB = new Vector();
   private Vector pendingC = new Vector();
private Controller bufferFactory;
  private Options sink3;
   private ElementList decoder;
    /**
      Create a new DecoderSession.
     */
    public DecoderSession(Context2 reader, Options sink, Controller bufferFactory,
			    StreamContext config, Hashtable sessions) {
	super(reader, sink, bufferFactory);
	this.sink3 = sink;
	this.bufferFactory = bufferFactory;
	decoder = new ElementList(config, sessions);
		this.bufferFactory.register(config, decoder);
	// The thread starts last, after decoder exists, because its run loop calls decodeBlock, which
	// uses it.
	start((String) null);
}

    public void decodeBlock(CacheFrame packet) throws ParseException {
	BitStream bitStream = new BitStream(packet.data);
	decoder.readItems(bitStream);
		// The list records where the decoded packet ends.
		decoder.offset = packet.end;
    }
}
