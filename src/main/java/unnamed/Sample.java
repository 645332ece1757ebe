package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A sample of an RTP hint track: the packets sent at one time. On the wire: packet count (16),
 * reserved (16), each packet (relative time 32, V=2 P X CC 8, M and payload type 8, sequence
 * number 16, reserved and flags 16, entry count 16, then 16-byte data constructors), then the data
 * that no media sample holds. A constructor is immediate (1: count and up to 14 bytes) or takes
 * bytes from a sample (2: track reference index, length, sample number, offset, 1 byte and 1
 * sample per block); index 0 is the media track, -1 the hint track itself.
 */
public class Sample {
	/** Time of the first packet, in clock-rate units. */
	public final int time;

	public final Vector packets = new Vector();

	public Sample(int time) {
		this.time = time;
	}

	public HintPacket addPacket(int payloadType, int sequenceNumber, int maxSize, PayloadFormat format) {
		HintPacket packet = new HintPacket(payloadType, sequenceNumber, maxSize, format.createEmpty());
		packets.addElement(packet);
		return packet;
	}

	public boolean isSync() {
		return !packets.isEmpty() && ((HintPacket) packets.elementAt(0)).sync;
	}

	/**
	 * The hint sample as it is stored, being sample sampleNumber of its track.
	 */
	public byte[] toBytes(int sampleNumber) throws IOException {
		int tableSize = 4;
		for (int i = 0; i < packets.size(); i++) {
			tableSize += 12 + 16 * ((HintPacket) packets.elementAt(i)).getChunks().size();
		}
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		ByteArrayOutputStream extra = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(table);
		out.writeShort(packets.size());
		out.writeShort(0);
		for (int i = 0; i < packets.size(); i++) {
			HintPacket packet = (HintPacket) packets.elementAt(i);
			Vector chunks = packet.getChunks();
			out.writeInt(packet.relativeTime);
			out.writeByte(0x80);
			out.writeByte(packet.marker << 7 | packet.payloadType);
			out.writeShort(packet.sequenceNumber);
			out.writeShort(0);
			out.writeShort(chunks.size());
			for (int j = 0; j < chunks.size(); j++) {
				SampleChunk chunk = (SampleChunk) chunks.elementAt(j);
				if (chunk.sampleNumber < 0 && chunk.length <= 14) {
					out.writeByte(1);
					out.writeByte(chunk.length);
					out.write(chunk.data, chunk.start, chunk.length);
					out.write(new byte[14 - chunk.length]);
					continue;
				}
				out.writeByte(2);
				out.writeByte(chunk.sampleNumber < 0 ? -1 : 0);
				out.writeShort(chunk.length);
				out.writeInt(chunk.sampleNumber < 0 ? sampleNumber : chunk.sampleNumber);
				out.writeInt(chunk.sampleNumber < 0 ? tableSize + extra.size() : chunk.start);
				out.writeShort(1);
				out.writeShort(1);
				if (chunk.sampleNumber < 0) {
					extra.write(chunk.data, chunk.start, chunk.length);
				}
			}
		}
		extra.writeTo(table);
		return table.toByteArray();
	}

	/**
	 * Reads a stored hint sample, sample sampleNumber of its track. Bytes the hint sample holds
	 * itself are copied into the chunks; bytes of media samples are left to the reader.
	 */
	public static Sample read(byte[] data, int time, int sampleNumber) throws Mp4Exception {
		Sample sample = new Sample(time);
		BitStream in = new BitStream(data);
		int count = in.readBits(16);
		in.skipBits(16);
		for (int i = 0; i < count; i++) {
			int relativeTime = in.readBits(32);
			in.skipBits(8);
			HintPacket packet = new HintPacket(0, 0, 0, null);
			packet.relativeTime = relativeTime;
			packet.marker = in.readBits(1);
			packet.payloadType = in.readBits(7);
			packet.sequenceNumber = in.readBits(16);
			in.skipBits(16);
			int entries = in.readBits(16);
			for (int j = 0; j < entries; j++) {
				int type = in.readBits(8);
				if (type == 1) {
					int length = in.readBits(8);
					packet.chunks.addElement(new SampleChunk(in.readByteArray(14 * 8), 0, length));
					continue;
				}
				if (type != 2) {
					throw new Mp4Exception("hint data constructor " + type + " not supported");
				}
				int reference = in.readSignedBits(8);
				int length = in.readBits(16);
				int number = in.readBits(32);
				int offset = in.readBits(32);
				in.skipBits(32);
				if (reference == 0) {
					packet.chunks.addElement(new SampleChunk(null, offset, length, number));
				} else if (reference == -1 && number == sampleNumber) {
					packet.chunks.addElement(new SampleChunk(data, offset, length));
				} else {
					throw new Mp4Exception("hint data of track reference " + reference + " not supported");
				}
			}
			sample.packets.addElement(packet);
		}
		return sample;
	}
}
