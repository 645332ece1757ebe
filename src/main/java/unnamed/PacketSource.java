package unnamed;

import java.io.IOException;

/**
 * Producer of one stream's access units: once a sink is attached it writes them to it.
 */
public interface PacketSource {
	void attachSink(PacketSink sink);

	void stop() throws IOException;
}
