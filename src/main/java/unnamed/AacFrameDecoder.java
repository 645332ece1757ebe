package unnamed;

import java.io.IOException;

/**
 * Steps over one AAC raw data block. Its length is blockLength bytes, which the reader takes from
 * the ADTS frame header; a block of unknown length (ADIF, or several blocks in one ADTS frame)
 * would need the decoder's code tables, so it is refused. A program config element that opens
 * the block is kept in descriptor.
 */
public class AacFrameDecoder {
	// element id of a program config element
	private static final int ID_PCE = 5;

	// the last program config element seen, or null
	public SlConfigDescriptor descriptor;
	// length in bytes of the next block, -1 when unknown
	public int blockLength = -1;

	public AacFrameDecoder(int profile, int sampleRateIndex, boolean framed) {
	}

	public void decodeFrame(BitStream bitstream) throws IOException {
		if (blockLength < 0)
			throw new IOException("AAC raw data blocks of unknown length are not supported");
		int start = bitstream.getBitPosition();
		if (blockLength > 0 && bitstream.readBits(3) == ID_PCE)
			descriptor = new SlConfigDescriptor(bitstream);
		bitstream.seekToBit(start + 8 * blockLength);
	}
}
