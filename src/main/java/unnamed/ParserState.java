package unnamed;

import java.io.IOException;

/**
 * A presentation's provider of elementary streams: the source of each stream by its ES id.
 */
public interface ParserState {
	PacketSource getPage(int esId) throws IOException;
}
