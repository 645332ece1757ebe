/*
 * Splits a raw video elementary stream into access units. open reads the first header and chooses
 * one of two paths. The MPEG-4 path splits frames at VOP start codes, with a group-of-VOP header
 * kept with the VOP after it. The other path splits at a 22-bit picture start code. The first
 * header also sets the decoder descriptor, frame size and rate. readFrame refills and, when
 * needed, grows the single buffer, finds the next unit, and copies it into a CacheFrame with a
 * timestamp decoded from the picture header. position is the next unread byte. Before each fill,
 * limit counts the bytes held from position.
 */
package unnamed;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

public class MpegVideoDemuxer extends ElementaryStream {
	private Descriptor decoder;

	private InputStream input;
	private byte[] buffer = new byte[40960];
	private int position;
	private int limit;
	private boolean endOfStream;
	private boolean mpeg4;

	private int bitrate;

	private long timestamp;

	private boolean keyframe;

	private long presentationTime;

	private int frameBase;

	private int lastTemporalRef;

	private int frameRate;

	private int prevFrameBase;

	private boolean wrapped;

	private int lastSeq;

	private long accumulatedTs;

	private long baseTs;

	private int sizeIndex;

	private Dimension frameSize = new Dimension(0, 0);
	private static final int[] sizeTable;

	static {
		// Indexed by sizeIndex; parseSequenceHeader turns the entry into the buffer size, e.g.
		// index 3 gives 256*1024/8 = 32768.
		sizeTable = (new int[]{0, 64, 64, 256, 512, 1024, 0, 0});
	}

	private void growBuffer() throws IOException {
		int bufferSize = buffer.length;
		// Grows by half below 512 KiB and by 102400 bytes above, e.g. 40960 becomes 61440; at more
		// than 1 MiB it throws instead.
		if (bufferSize > 1048576) {
			throw new IOException("The access unit is too big !");
		}
		if (bufferSize < 524288)
			bufferSize += bufferSize >> 1;
		else {
			bufferSize += 102400;
		}
		byte[] newArray = new byte[bufferSize];
		// Only the unread range from position is kept, moved to the front.
		System.arraycopy(buffer, position, newArray, 0, limit);
		buffer = newArray;
		position = 0;
	}

	private void fillBuffer() throws IOException {
		// Moves unread bytes to the front, then reads until the buffer is full or input ends; once
		// endOfStream is set, no more reads are made.
		if ((limit > 0) && (position > 0)) {
			System.arraycopy(buffer, position, buffer, 0, limit);
			position = 0;
		}
		if (endOfStream) {
			return;
		}
		while (limit != buffer.length) {
			int bytesRead = input.read(buffer, limit, buffer.length - limit);
			if (bytesRead < 0) {
				endOfStream = true;
				break;
			}
			limit += bytesRead;
		}
	}

	public CacheFrame readFrame() throws IOException {
		int packetLength = -1;
		fillBuffer();
		if ((endOfStream) &&
				(limit == 0)) {
			return null;
		}
		// Running past the buffer end counts as not finding a unit: the loop below grows and
		// refills the buffer and scans again, until a unit is found or input has ended.
		try {
			packetLength = findNextFrame();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		while (packetLength < 0) {
			if (endOfStream)
				return null;
			growBuffer();
			fillBuffer();
			try {
				packetLength = findNextFrame();
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		// With fixedRate set, presentationTime is used, and it advances by fixedFrameDuration each
		// call. Otherwise the timestamp decoded from the header is used.
		CacheFrame packet = new CacheFrame(new byte[packetLength], packetLength,
				super.fixedRate ? presentationTime : timestamp, getTimeScale(), keyframe);

		presentationTime += super.fixedFrameDuration;
		System.arraycopy(buffer, position, packet.data, 0, packetLength);
		position += packetLength;
		// Bytes before position are consumed; subtracting turns limit into the count still held
		// from position, the form fillBuffer and growBuffer copy from.
		limit -= position;
		return packet;
	}

	public int getBufferSize() {
		return mpeg4 ? 163840 : bitrate;
	}

	public RawBox getDecoder() {
		return decoder;
	}

	private int findNextFrame() throws IOException {
		return mpeg4 ? findMpeg4Frame() : findMpeg2Frame();
	}

	private int findMpeg4Frame() throws IOException {
		do {
			// Skips byte by byte until a start code that opens a unit; position then marks the
			// unit's first byte.
			if ((buffer[position] != 0) || (buffer[(position + 1)] != 0) ||
					(buffer[(position + 2)] != 1) ||
					((buffer[(position + 3)] != -74) &&
							(buffer[(position + 3)] != -77))) {
				position += 1;
				continue;
			}
			int end = position;
			int start = end;
			// a group-of-VOP header is kept with the following VOP
			findVop:
			if (buffer[(start + 3)] == -77) {
				start += 4;
				do {
					if ((buffer[start] == 0) && (buffer[(start + 1)] == 0) &&
							(buffer[(start + 2)] == 1) &&
							(buffer[(start + 3)] == -74))
						break findVop;
					start += 1;
				}
				while (start < limit - 4);

				return -1;
			}
			BitStream bs = new BitStream(buffer, start);
			bs.readBits(32);
			int coding_type = bs.readBits(2);
			keyframe = coding_type == 0;
			int modulo = 0;
			boolean marker;
			while (marker = bs.readBoolean()) {
				modulo += 1;
			}
			marker = bs.readBoolean();
			// The field is as wide as frameRate in binary, e.g. a frameRate of 30 ("11110") gives
			// 5 bits.
			int temporal_ref = bs.readBits(Integer.toBinaryString(frameRate).length());
			if (coding_type != 2) {
				// In frames not of type 2, a reference that goes backwards starts a new base:
				// frameBase grows by frameRate and the old base is kept in prevFrameBase.
				if (temporal_ref < lastTemporalRef) {
					prevFrameBase = frameBase;
					frameBase += frameRate;
					wrapped = true;
				} else {
					wrapped = false;
				}

				lastTemporalRef = temporal_ref;
			}

			if (coding_type != 2)
				timestamp = (frameBase + temporal_ref);
			else {
				// A type 2 frame just after a wrap that is still ahead of the last reference
				// belongs to the old base. For example, with frameRate 30, a reference of 2 after
				// 28 moves frameBase from 0 to 30 (timestamp 32), and a following type 2 frame
				// with 29 gets 0+29.
				timestamp = ((wrapped) && (temporal_ref > lastTemporalRef) ? prevFrameBase : frameBase)
						+ temporal_ref;
			}

			start += bs.getBytePosition();
			// The unit ends at the next VOP or group-of-VOP start code; its length is measured
			// from the unit's first byte.
			do {
				if ((buffer[start] == 0) && (buffer[(start + 1)] == 0) &&
						(buffer[(start + 2)] == 1) &&
						((buffer[(start + 3)] == -74) ||
								(buffer[(start + 3)] == -77)))
					return start - end;
				start += 1;
			}
			while (start < limit - 4);

			if (endOfStream)
				return limit - end;
			// No end was found in the buffered data; limit becomes the count from position, so
			// readFrame can grow and refill and then scan this unit again.
			limit -= position;
			return -1;
		}
		while (position < limit - 4);

		return -1;
	}

	private int findMpeg2Frame() throws IOException {
		do {
			// 22-bit picture start code: 0x00 0x00 0x80..0x83
			if ((buffer[position] != 0) || (buffer[(position + 1)] != 0) ||
					((buffer[(position + 2)] | 0x3) != -125)) {
				position += 1;
				continue;
			}
			int end = position;
			int start = end;
			BitStream bs = new BitStream(buffer, start);
			bs.skipBits(22);
			int tsRef = bs.readBits(8);
			// The 8-bit reference wraps at 256, e.g. from 250 to 3 adds 3-250+256 = 9.
			if (tsRef < lastSeq)
				accumulatedTs += (tsRef - lastSeq + 256);
			else {
				accumulatedTs += (tsRef - lastSeq);
			}

			lastSeq = tsRef;
			bs.skipBits(8);
			keyframe = (!bs.readBoolean());
			// Counts from the first header's reference in steps of 3003 ticks, e.g. 5 steps later
			// gives 15015 on the 90000 time scale.
			timestamp = (accumulatedTs - baseTs) * 3003L;
			bs.readBits(4);
			start += bs.getBytePosition();
			do {
				if ((buffer[start] == 0) && (buffer[(start + 1)] == 0) &&
						((buffer[(start + 2)] | 0x3) == -125))
					return start - end;
				start += 1;
			}
			while ((start < limit - 4) || (!endOfStream));

			return limit - end;
		}
		while (position < limit - 4);

		return -1;
	}

	public int getPacketSize() {
		return 32;
	}

	public int getTimeScale() {
		if (super.fixedRate) {
			return (int) super.fixedTimeScale;
		}
		return mpeg4 ? frameRate : 90000;
	}

	public int getStreamType() {
		return 4;
	}

	public Dimension getFrameSize() {
		return frameSize;
	}

	public void open(int packetSize, InputStream in)
			throws IOException {
		super.open(packetSize, in);
		input = super.inputStream;
		parseFirstFrame();
	}

	private final void parseSequenceHeader(BitStream bs)
			throws IOException {
		// The 22-bit field must equal 32, or the stream is rejected.
		if (bs.readBits(22) != 32) {
			throw new IOException();
		}
		lastSeq = bs.readBits(8);
		// baseTs is set to the first reference, so the first picture's timestamp is 0.
		accumulatedTs = (baseTs = lastSeq);
		bs.skipBits(5);
		sizeIndex = bs.readBits(3);
		// Size codes 1 to 5 select a fixed frame size; 0 and 6 to 7 are rejected.
		switch (sizeIndex) {
			case 0:
				throw new IOException();
			case 1:
				frameSize = new Dimension(128, 96);
				break;
			case 2:
				frameSize = new Dimension(176, 144);
				break;
			case 3:
				frameSize = new Dimension(352, 288);
				break;
			case 4:
				frameSize = new Dimension(704, 576);
				break;
			case 5:
				frameSize = new Dimension(1408, 1152);
				break;
			default:
				throw new IOException();
		}

		bitrate = (sizeTable[sizeIndex] * 1024 / 8);
	}

	private final void parseFirstFrame() throws IOException {
		fillBuffer();
		BitStream bs = new BitStream(buffer, position);
		int frameStart = position;
		int header = bs.readInt32();
		// Rewinds the 32 bits just read, so the parsers below see the header again.
		bs.skipBits(-32);
		mpeg4 = true;
		if (header == 432) {
			decoder = new Descriptor();
			decoder.parse(bs);
			if (decoder.header.box.nested.isDefault) {
				mpeg4 = false;
				parseSequenceHeader(bs);
				return;
			}
		} else if ((header >= 256) && (header <= 287)) {
			// A header in this range other than 257 is overwritten in the buffer with 257 before
			// it is parsed.
			if (header != 257) {
				bs.writeInt32(257);
				bs.skipBits(-32);
			}
			decoder = new Descriptor(1, new VisualObjectHeader(new ExtendedBox(bs)));
		} else if ((header >= 288) && (header <= 303)) {
			decoder = new Descriptor(1, new VisualObjectHeader(new ExtendedBox(
					new OptionalBlock(bs))));
		} else {
			// Any other header selects the non-MPEG-4 path. position is left unchanged on both
			// returns, so the first picture scan starts at this same header.
			mpeg4 = false;
			decoder = new Descriptor(1, new VisualObjectHeader(new ExtendedBox()));
			parseSequenceHeader(bs);
			return;
		}

		if (mpeg4) {
			frameRate = decoder.header.box.nested.config.frameRateCode;
			lastTemporalRef = -1;
		}
		// Skips the configuration bytes the parsers consumed and shrinks limit by the same count,
		// e.g. 18 bytes of config leave limit 18 smaller.
		position += bs.getBytePosition();
		limit -= position - frameStart;
		if (mpeg4)
			frameSize = decoder.header.box.nested.config.getDimension();
	}
}
