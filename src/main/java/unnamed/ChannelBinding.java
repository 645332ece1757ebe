/*
 * Ties one channel id to a ChannelHost: attaching a sink opens that channel onto it, and stop
 * closes the channel.
 */
package unnamed;

import java.io.IOException;

public class ChannelBinding
		implements PacketSource {
	private int channel;
	private ChannelHost host;

	public ChannelBinding(int aChannelId, ChannelHost aHost) {
		channel = aChannelId;
		host = aHost;
	}

	public void stop() throws IOException {
		host.closeChannel(channel);
	}

	public void attachSink(PacketSink aBus) {
		host.openChannel(channel, aBus);
	}
}
