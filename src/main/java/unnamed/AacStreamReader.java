/*
 * Splits an AAC stream into raw blocks, whether it starts with an ADIF header or is made of ADTS
 * frames, and returns each block as a CacheFrame whose timestamp advances by 1024 per block. The
 * constructor fills a 4096-byte buffer and checks its first bytes to pick the ADIF or ADTS path.
 * It then builds the AacFrameDecoder from the profile and sample rate index in that header. Each
 * readFrame call compacts and refills the buffer, parses a new ADTS header whenever blockCount
 * reaches zero, and lets the decoder consume one block to measure its length in bits. bufferPos,
 * bufferLen and bitOffset carry the read position between calls, including bits left over in a
 * partly used byte.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class AacStreamReader
{

	public AacStreamReader(int i, InputStream inputstream)
			throws IOException
		{
		input = inputstream;
		buffer = new byte[buffer_size];
		// bitReader reads the same buffer from byte 0, so the header parsers see exactly the bytes
		// the first fillBuffer loads.
		bitReader = new BitStream(buffer);
		fillBuffer();
		bitOffset = 0;
		if(isAdifHeader())
			readAdifHeader();
		else
			initAdtsStream();
	}

	private void skipCrc(BitStream bitstream)
	{
		if(!crcAbsent)
			bitstream.readBits(16);
	}

	/**
	 * Reads the fixed 28 header bits (12 sync, 1, 2, 1 absence flag, 2 profile, 4 index, 1, 3
	 * channel config, 1, 1). On a sync mismatch it returns false after consuming 12 bits.
	 */
	private boolean readAdtsHeader(BitStream bitstream)
	{
		int syncWord = bitstream.readBits(12);
		if(syncWord != 4095) // not at adts sync marker
			return false;
		bitstream.readBits(1);
		bitstream.readBits(2);
		crcAbsent = bitstream.readBoolean();
		profile = bitstream.readBits(2);
		sampleRateIndex = bitstream.readBits(4);
		// A 4-bit index always falls inside the 16-entry table.
		sampleRate = sampleRates[sampleRateIndex];
		frameDuration = 1024L;
		bitstream.readBoolean();
		channelConfig = bitstream.readBits(3);
		copyrightBit = bitstream.readBoolean();
		originalBit = bitstream.readBoolean();
		if(false)
			bitstream.readBits(2);
		return true;
	}

	private boolean parseFrameHeader(BitStream bitstream)
		{
		if(!readAdtsHeader(bitstream))
			return false;
		readHeaderFields(bitstream);
		// blockCount is 1 to 4 here; hasCrc records whether the frame holds several blocks, which
		// readFrame uses for the block length and the tail check value.
		if(blockCount == 1)
		{
			skipCrc(bitstream);
			hasCrc = false;
		} else
		{
			skipRawBlockCrcs(bitstream);
			hasCrc = true;
		}
		return true;
	}

	private void skipRawBlockCrcs(BitStream bitstream)
	{
		// With blockCount 3 the loop reads two 16-bit values and the line after it a third, 48
		// bits in all.
		if(!crcAbsent)
		{
			// one value per raw data block after the first, then one more
			for(int block = 1; block < blockCount; block++)
				bitstream.readBits(16);
			bitstream.readBits(16);
		}
	}

	private void skipCrcTail(BitStream bitstream)
	{
		if(!crcAbsent)
			bitstream.readBits(16);
	}

	/**
	 * Reads the remaining 28 header bits; the block count is stored minus one, so blockCount ends
	 * between 1 and 4.
	 */
	private void readHeaderFields(BitStream bitstream)
	{
		bitstream.readBoolean();
		bitstream.readBoolean();
		frameLength = bitstream.readBits(13);
		bufferFullness = bitstream.readBits(11);
		blockCount = bitstream.readBits(2) + 1;
	}

	private void fillBuffer()
		throws IOException
		{
		// Moves the unread bytes to the front, e.g. bufferPos 1000 and bufferLen 3096 copies 3096
		// bytes to index 0, leaving 1000 bytes free for the read loop.
		if(bufferLen > 0 && bufferPos > 0)
		{
			System.arraycopy(buffer, bufferPos, buffer, 0, bufferLen);
			bufferPos = 0;
		}
		if(bufferEOF)
			return;
		// Reads until the buffer is full or input.read returns -1; after that, calls only compact.
		while(bufferLen != buffer.length)
		{
			int bytesRead = input.read(buffer, bufferLen, buffer.length - bufferLen);
			if(bytesRead < 0)
			{
				bufferEOF = true;
				break;
			}
			bufferLen += bytesRead;
		}
	}

	public CacheFrame readFrame()
		throws IOException
	{
		// Entries are queued by initAdtsStream when the first frame had to be decoded early; a
		// queued exception is rethrown here.
		if(pending.size() > 0)
		{
			Object queued = pending.elementAt(0);
			pending.removeElementAt(0);
			if(queued instanceof CacheFrame)
				return (CacheFrame)queued;
			else
				throw (IOException)queued;
		}
		fillBuffer();
		if(bufferEOF && bufferLen == 0)
			return null;
		BitStream bitstream = new BitStream(buffer, this.bufferPos);
		// Skips the bits of the first byte that the previous block already used.
		bitstream.readBits(bitOffset);
		// ADIF has no per-frame headers, so one block is assumed each call and no header is
		// parsed.
		if(adif)
			blockCount = 1;
		// Zero means the previous ADTS frame's blocks are used up. readFrameAt moves bufferPos
		// past the next header, so the buffer is refilled and the stream rebuilt at that position.
		if(blockCount == 0)
		{
			if(!readFrameAt(bitstream))
				return null;
			if(blockCount == 0)
				return null;
			fillBuffer();
			if(bufferEOF && bufferLen == 0)
				return null;
			bitstream = new BitStream(buffer, bufferPos);
			bitstream.readBits(bitOffset);
		}
		blockCount--;
		int startBit = bitstream.getBitPosition();
		int startByte = bitstream.getBytePosition();
		// A single-block ADTS frame gives the block length; the decoder refuses the others.
		decoder.blockLength = adif || hasCrc ? -1 : frameLength;
		decoder.decodeFrame(bitstream);
		if(false)
			bitstream.resetBits();
		if(crcPresent && hasCrc)
			skipCrcTail(bitstream);
		// The bits the decoder consumed give the block size; seeking back to startBit and copying
		// that many bits yields the payload.
		int blockBits = bitstream.getBitPosition() - startBit;
		bitstream.seekToBit(startBit);
		byte data[] = bitstream.readByteArray(blockBits);
		CacheFrame cacheframe = new CacheFrame(data, data.length, timestamp, sampleRate, true);
		timestamp += frameDuration;
		int bytesUsed = bitstream.getBytePosition() - startByte;
		// Bits left over in the last partly read byte are skipped on the next call.
		bitOffset = bitstream.getBitPosition() % 8;
		bufferPos += bytesUsed;
		bufferLen -= bytesUsed;
		return cacheframe;
	}

	public int getBufferSize()
	{
		// 4096 >> 1 = 2048.
		return buffer_size >> 1;
	}

	// "ADIF" magic
	private boolean isAdifHeader()
	{
		return buffer[0] == 65 && buffer[1] == 68 && buffer[2] == 73 && buffer[3] == 70;
	}

	// 12 bit sync word 0xFFF
	private boolean isAdtsSyncWord()
	{
		// Bytes are signed, so 0xFF reads as -1, and a sign-extended byte masked with 0xfffffff0
		// equals -16 only when its top four bits are set.
		return buffer[0] == -1 && (buffer[1] & 0xfffffff0) == -16;
	}

	public void readConfig()
	{
		config = new SlConfigDescriptor(bitReader);
		profile = config.streamType;
		sampleRateIndex = config.streamId;
	}

	private void readAdifHeader()
		throws IOException
		{
		int magic = bitReader.readBits(32);
		if(magic != 1094994246)
			return;
		adif = true;
		boolean copyrightIdPresent = bitReader.readBoolean();
		if(copyrightIdPresent)
		{
			bitReader.readBits(24);
			bitReader.readBits(24);
			bitReader.readBits(24);
		}
		copyrightBit = bitReader.readBoolean();
		originalBit = bitReader.readBoolean();
		boolean variableRate = bitReader.readBoolean();
		adifBitrate = bitReader.readBits(23);
		int configCountMinusOne = bitReader.readBits(4);
		// Only one program config is accepted; a larger count fails construction, so the loop
		// below runs once.
		if(configCountMinusOne > 0)
			throw new IOException();
		// Constant-rate streams carry 20 more bits, skipped here.
		if(!variableRate)
			bitReader.readBits(20);
		for(int k = 0; k < configCountMinusOne + 1; k++)
			readConfig();

		decoder = new AacFrameDecoder(profile, sampleRateIndex, true);
		// Frames start at the byte after the header; bufferLen keeps only the bytes still unread.
		bufferPos = bitReader.getBytePosition();
		bufferLen -= bufferPos;
		sampleRate = sampleRates[sampleRateIndex];
		frameDuration = 1024L;
	}

	private boolean readFrameAt(BitStream bitstream)
	{
		// One byte cannot hold a header; it is dropped and no frame is reported.
		if(bufferLen == 1)
		{
			bufferLen = 0;
			return false;
		}
		int startByte = bitstream.getBytePosition();
		if(parseFrameHeader(bitstream))
		{
			// A header without a check value is 56 bits (7 bytes), so frameLength 371 becomes 364.
			int headerBytes = bitstream.getBytePosition() - startByte;
			// what is left of the frame after its header
			frameLength -= headerBytes;
			bufferPos += headerBytes;
			bufferLen -= headerBytes;
			bitOffset = bitstream.getBitPosition() % 8;
			return true;
		} else
		{
			return false;
		}
	}

	private void initAdtsStream()
		{
		// With no sync word the reader is marked empty, so readFrame returns null at once.
		if(!isAdtsSyncWord())
		{
			bufferEOF = true;
			bufferLen = 0;
			return;
		}
		crcPresent = true;
		// Parsing the first header sets profile and sampleRateIndex, which the decoder needs.
		// blockCount is left set for the first readFrame.
		readFrameAt(bitReader);
		decoder = new AacFrameDecoder(profile, sampleRateIndex, true);
		// With channel config 0 the first frame is decoded now to obtain decoder.descriptor. Its
		// result or exception is queued for the first readFrame.
		if(channelConfig == 0)
		{
			Object queued = null;
			try
			{
				Object frame = readFrame();
				if(frame != null)
					config = decoder.descriptor;
				queued = frame;
			}
			catch(IOException e)
			{
				queued = e;
			}
			pending.addElement(queued);
		}
	}

	// channel configuration
	public int channelConfig;
	// frame holds more than one raw data block
	private boolean hasCrc;
	// sample rate table
	private static final int sampleRates[] = {
		0x17700, 0x15888, 0xfa00, 0xbb80, 0xac44, 0x7d00, 0x5dc0, 
		0x5622, 0x3e80, 0x2ee0, 0x2b11, 0x1f40, 0x1cb6, 0, 0, 0
	};
	// sample rate index
	public int sampleRateIndex;
	// sample rate
	public int sampleRate;
	// object profile
	public int profile;
	// buffer position
	private int bufferPos;
	// buffer data
	private byte buffer[];
	// buffer length
	private int bufferLen;
	// input stream
	private InputStream input;
	// bitstream reader
	private BitStream bitReader;
	// timestamp
	private long timestamp;
	// duration
	private long frameDuration;
	// end of input reached
	private boolean bufferEOF;
	// pending queue
	private Vector pending = new Vector();
	// ADTS stream flag
	public boolean crcPresent;
	// raw data blocks left in the current frame
	public int blockCount;
	// CRC absent flag
	private boolean crcAbsent;
	// ADIF header flag
	public boolean adif;
	// ADIF nominal bitrate
	private int adifBitrate;
	// bitstream offset
	private int bitOffset;
	// decoder
	private AacFrameDecoder decoder;
	// ADTS frame length in bytes, less the header once it is read
	private int frameLength;
	// bitstream buffer fullness
	public int bufferFullness;
	// Copyright identification bit
	public boolean copyrightBit;
	// Original stream flag
	public boolean originalBit;
	// SlConfigDescription
	public SlConfigDescriptor config;
	private static final int buffer_size = 4096;

}
