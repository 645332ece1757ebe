/*
 * Writes a configuration and two lacing-prefixed payloads into one bit buffer, then checks that
 * FloorDecoder reads back the same codebook fields, each payload and exactly the written number of
 * bits.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A one-layer FloorConfig written ahead of two payloads, read back by FloorDecoder. */
public class FloorDecoderTest {

	@Test
	public void readsTheWrittenConfigAndEachPayload() {
		AvcConfig codebook = new AvcConfig(2, 4, 2, new AudioSpecificConfig(2));
		byte[] buf = new byte[1024];
		BitStream out = new BitStream(buf);
		// first frame: a new configuration follows, then a 300-byte payload; second frame: 7 bytes
		out.writeBoolean(false);
		FloorConfig.fromCodebook(codebook).write(out);
		int[] sizes = {300, 7};
		for (int size : sizes) {
			// lacingBytes encodes the payload size in front of the payload.
			for (byte b : FloorDecoder.lacingBytes(size))
				out.writeBitsValue(b & 0xff, 8);
			// Payload bytes follow (i * 7 + size) mod 256, so size 7 gives 7, 14, 21.
			for (int i = 0; i < size; i++)
				out.writeBitsValue((i * 7 + size) & 0xff, 8);
		}
		// Recorded so the reader can be checked to stop exactly where writing ended.
		int end = out.getBitPosition();

		BitStream in = new BitStream(buf);
		FloorDecoder decoder = new FloorDecoder(true);
		FloorConfig config = decoder.decode(in, null);
		assertEquals(2, config.getCodebook(0).objectType);
		assertEquals(4, config.getCodebook(0).frequencyIndex);
		assertEquals(2, config.getCodebook(0).getChannelConfig());
		for (int f = 0; f < 2; f++) {
			if (f == 1) {
				decoder.enabled = false;
				// With enabled false, decode must return the config it was given, the same object.
				assertSame(config, decoder.decode(in, config));
			}
			byte[] payload = decoder.getCurve(0);
			assertEquals(sizes[f], payload.length);
			for (int i = 0; i < sizes[f]; i++)
				assertEquals((byte) (i * 7 + sizes[f]), payload[i]);
		}
		assertEquals(end, in.getBitPosition());
	}
}
