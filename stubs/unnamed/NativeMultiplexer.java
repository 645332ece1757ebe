// Stand-in for the native multiplex engine "d7" (not part of this code and not to be had): the
// M2T converter of IsmaGenerator (Transcoder) and the MPEG-4 Multiplex encoder of
// Mp4ToMultiplexConverter (MultiplexEncoder). It does the engine's work plainly with the
// project's packet scheduler, PacketBuilder: it reads the MP4 file, cuts the samples of each
// track into packets, orders them by deadline, sizes the buffer of each track as the buffer
// option asks and writes the packets in that order after a small header. Its output is its own
// plain layout, not the engine's:
//   header: 4-byte format ("MVR ", "M2T " or "MUX "), profile (1), hint format (1), track count (2),
//           time scale (4, units a second), packet count (4), then each track's buffer size (4)
//   packet: track index (1), flags (1: first piece of a sample, 2: last piece, 4: sync sample),
//           payload length (2), start time (4), deadline (4, time units), payload
// A track's leading packet (no sample, no payload) opens its stream.
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class NativeMultiplexer implements Transcoder, MultiplexEncoder {
	/** Time units a second of the packet times. */
	private static final int TIME_SCALE = 1000;

	/** Bytes of the header of each written packet. */
	private static final int PACKET_HEADER = 12;

	private int bufferMode = 2;

	private double bufferTime = 5.0;

	private int bufferLimit = 0;

	private String format = "MVR ";

	private int maxSize = Integer.MAX_VALUE;

	private int profile = 0;

	private int hintFormat = 0;

	private double duration = 0;

	private double initialDelay = 0;

	public void setOptions(int mode, double time, int size) {
		setBufferLimit(mode, size, time);
	}

	public void setBufferLimit(int mode, int size, double time) {
		bufferMode = mode;
		bufferLimit = size;
		bufferTime = time;
	}

	public void setTransportStream(boolean transportStream) {
		format = transportStream ? "M2T " : "MVR ";
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/** Only Mp4ToMultiplexConverter gives a profile: the file is then an MPEG-4 Multiplex file. */
	public void setProfile(int profile) {
		this.profile = profile;
		format = "MUX ";
	}

	public void setEnabled(boolean enabled) {
	}

	public void setHintFormat(int hintFormat) {
		this.hintFormat = hintFormat;
	}

	public double getDuration() {
		return duration;
	}

	public double getInitialDelay() {
		return initialDelay;
	}

	public int convert(String sourcePath, String targetPath) throws Exception {
		return encode(sourcePath, targetPath);
	}

	/**
	 * Returns 0 when the file is written, 1 when the scheduler refuses a track, 2 when the file
	 * would be larger than the largest size.
	 */
	public int encode(String sourcePath, String targetPath) throws Exception {
		Mp4File mp4 = new Mp4File(sourcePath);
		int trackCount = mp4.getTrackCount();
		StreamInfo2 streams = new StreamInfo2(trackCount);
		streams.entryCount = trackCount;
		streams.tracks = new TrackBox[trackCount];
		streams.scratch.timeScale = TIME_SCALE;
		streams.setMapping(0, (int) new File(sourcePath).length());
		streams.mappings[0].file = new File(sourcePath);
		streams.numMappings = 1;
		// One leading packet a track, and each sample in pieces of at most one packet.
		boolean transport = format.equals("M2T ");
		int packetSize = transport ? 188 : 1500;
		int packetCount = 1;
		for (int id = 0, t = 0; (id = mp4.getNextTrack(id)) != 0; t++) {
			streams.tracks[t] = mp4.getTrackBox(id);
			SampleSizeBox sizes = streams.tracks[t].media.info.sampleTable.sampleSizes;
			packetCount += 1 + sizes.count;
			for (int i = 0; i < sizes.count; i++)
				packetCount += sizes.get(i, 0) / (packetSize - PACKET_HEADER);
		}
		PacketBuilder builder = new PacketBuilder(false, 0);
		Packet2[] packets = new Packet2[packetCount];
		for (int t = 0; t < trackCount; t++) {
			if (builder.addChunkPackets(t, streams.mappingCount, streams, packets, packetSize, PACKET_HEADER, new int[] { 0, -1, -1 }) != 0)
				return 1;
		}
		int count = streams.mappingCount;
		if (count == 0)
			return 1;

		// Sent at twice the mean data rate (bytes a time unit, 8 fractional bits), which leaves the
		// buffer option room to send packets early.
		long bytes = 0;
		int end = 1;
		int[] trackBytes = new int[trackCount];
		int[] trackEnd = new int[trackCount];
		for (int i = 0; i < count; i++) {
			bytes += packets[i].size;
			trackBytes[packets[i].streamIndex] += packets[i].payloadSize;
			trackEnd[packets[i].streamIndex] = Math.max(trackEnd[packets[i].streamIndex], packets[i].endTime);
			end = Math.max(end, packets[i].endTime);
		}
		builder.computeDeadlines(packets, count, (int) Math.max(1, (bytes << 9) / end), trackCount);

		int[] userSizes = new int[trackCount];
		int[] bufferSizes = new int[trackCount];
		for (int t = 0; t < trackCount; t++) {
			int bySize = (int) (bytes == 0 ? 0 : (long) bufferLimit * trackBytes[t] / bytes);
			int byTime = (int) (bufferTime * trackBytes[t] * TIME_SCALE / Math.max(1, trackEnd[t]));
			switch (bufferMode) {
			case 2: userSizes[t] = byTime; break;
			case 3: userSizes[t] = bySize; break;
			case 4: userSizes[t] = Math.min(byTime, bySize); break;
			case 5: userSizes[t] = Math.max(byTime, bySize); break;
			}
		}
		builder.computeBufferSizes(packets, count, bufferMode, userSizes, bufferSizes);

		// The sender starts at the earliest buffer interval, before time 0 where playback starts.
		int first = 0;
		long total = 16 + 4L * trackCount;
		for (int i = 0; i < count; i++) {
			first = Math.min(first, packets[i].start2);
			total += PACKET_HEADER + packets[i].payloadSize;
		}
		initialDelay = -first / 256.0 / TIME_SCALE;
		duration = (double) end / TIME_SCALE;
		StringBuffer line = new StringBuffer("Buffer sizes:");
		for (int t = 0; t < trackCount; t++)
			line.append(' ').append(bufferSizes[t]);
		System.out.println(line.append(" bytes"));
		if (total > maxSize)
			return 2;

		RandomAccessFile in = new RandomAccessFile(sourcePath, "r");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(targetPath)));
		try {
			out.writeBytes(format);
			out.writeByte(profile);
			out.writeByte(hintFormat);
			out.writeShort(trackCount);
			out.writeInt(TIME_SCALE);
			out.writeInt(count);
			for (int t = 0; t < trackCount; t++)
				out.writeInt(bufferSizes[t]);
			for (int i = 0; i < count; i++) {
				Packet2 pk = packets[packets[i].index];
				out.writeByte(pk.streamIndex);
				out.writeByte((pk.first ? 1 : 0) | (pk.last ? 2 : 0) | (pk.sync ? 4 : 0));
				out.writeShort(pk.payloadSize);
				out.writeInt(pk.startTime);
				out.writeInt(pk.deadline >> 8);
				byte[] payload = new byte[pk.payloadSize];
				if (pk.payloadSize > 0) {
					in.seek(pk.offset);
					in.readFully(payload);
				}
				out.write(payload);
			}
		}
		finally {
			out.close();
			in.close();
		}
		return 0;
	}
}
