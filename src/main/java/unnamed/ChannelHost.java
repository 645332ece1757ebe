package unnamed;

import java.io.IOException;

/**
 * A session that delivers its streams itself, such as a network session (see ChannelBinding).
 */
public interface ChannelHost {
	void openChannel(int esId, PacketSink sink);

	void closeChannel(int esId) throws IOException;
}
