package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Media without a scene of its own, as StreamMuxer wraps it.
 */
public interface MediaSource {
	TrackDescriptor[] getTracks() throws IOException;

	/** True when the tracks need a clock reference stream. */
	boolean isFragmented();

	/** Offers the generated scene stream; false refuses it. */
	boolean acceptsHeader(PacketData header);

	/** Offers the generated object descriptor stream; false refuses it. */
	boolean acceptsIndex(PacketData index);

	/** A node to add to the generated scene, or null. */
	TreeNode buildExtraNode(StreamContext context, Hashtable registry);

	/** The access units of one track; isClockRef marks the clock reference stream. */
	PacketSource getPacket(int id, boolean isClockRef) throws IOException;
}
