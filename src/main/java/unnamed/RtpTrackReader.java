/*
 * Turns the samples of one track into RTP hint packets. The constructor rewinds the reader, and
 * initialize then picks a payload index from the track's stream and object types, fixes the clock
 * rate and bitrate, and sets up the SDP media description and the payload packer. readPacket
 * splits samples into packets built with packetSize. Between calls it keeps the unsent part of a
 * sample in pendingBuffer, together with its offset, length, marker, sync flag and time. Each
 * packet takes the next value of the timestampBase counter.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public class RtpTrackReader {
	private int trackIndex;
	private int packetSize;
	private BaseDecoder rawReader;
	private int timestampBase;
	private double timeOffset;
	private byte[] codecConfig;
	public int frameDuration;
	public int clockRate;
	private boolean hasStaticPayload;
	private PayloadFormat payloadPacker;
	public int mediaType;
	public int objectType;
	private int rtpPayloadType;
	private boolean encrypted;
	public SdpMediaDescription rtpPacketizer;
	private byte[] pendingBuffer;
	private int bufferOffset;
	private int bufferLength;
	private int bufferMarker;
	private boolean bufferIsSync;
	private long sampleTime;
	private int packetSamples;
	private double lastSampleGap = 0;
	private int profileLevel;
	public double playbackRate;
	private SampleDescription trackInfo;
	private int bitrate;

	public RtpTrackReader(
	    BaseDecoder reader,
	    int trackIndex,
	    int packetSize,
	    boolean encrypted) throws IOException {
		rawReader = reader;
		this.trackIndex = trackIndex;
		this.packetSize = packetSize;
		this.encrypted = encrypted;
		rawReader.rewind();

		initialize();
	}

	public void close() throws IOException {
		rawReader.close();
	}

	/**
	 * Fallback used when the track's maximum bitrate is 0. It gives 40000 for media types 1 and 3,
	 * 384000 for type 4 with object type 32 or 194, 40000 for type 4 with 108, and 8000 in every
	 * other case.
	 */
	private int getBitrate(int mediaType, int ot) {
		switch (mediaType) {
			case 1:
				return 40000;
			case 3:
				return 40000;
			case 5:

				switch (ot) {
					case 193:
						break;
				}

				return 8000;
			case 4:
				switch (ot) {
					case 32:
						return 384000;
					case 194:
						return 384000;
					case 108:
						return 40000;
				}

				return 8000;
		}

		return 8000;
	}

	/**
	 * Adds playbackRate to the current media time; both values come from the reader.
	 */
	public double getTime2() throws IOException, Mp4Exception {
		return getMediaTime() + playbackRate;
	}

	public Sample readPacket() throws IOException {
		Sample result;
		// A null pendingBuffer means the last call finished its sample, so a new one is fetched. A
		// null sample ends the stream, and the method returns null.
		if (pendingBuffer == null) {
			FileSampleData msg = rawReader.nextSample();
			if (msg == null) {
				return null;
			}
			pendingBuffer = msg.getData();
			bufferOffset = 0;
			bufferLength = msg.width;
			bufferMarker = msg.height;
			bufferIsSync = msg.isSync();
			sampleTime = msg.timestamp;

			// packetSamples is msg.horizontalDpi times clockRate, rounded to the nearest integer;
			// for example, 0.04 at 90000 gives 3600.
			packetSamples = (int)Math.rint(msg.horizontalDpi * clockRate);
			// Config bytes are prepended only to a sample fetched here at the start of a call, not
			// to a sample loaded inside the loop below.
			prependConfigBytes();
		}

		result = new Sample(packetSamples);
		HintPacket rtpPacker = result.addPacket(trackIndex, timestampBase++, packetSize, payloadPacker);
		for (;;) {
			if (pendingBuffer == null) {
				break;
			}
			// sampleTime advances by the number of bytes consumed, but only while it is not
			// negative.
			int consumed = rtpPacker.fill(pendingBuffer, bufferOffset, bufferMarker, bufferIsSync, sampleTime);

			bufferOffset += consumed;
			if (sampleTime >= 0) {
				sampleTime += consumed;
			}

			// When the packer takes nothing, the call returns with the rest still pending, and the
			// next call resumes at bufferOffset.
			if (consumed == 0) {
				return result;
			}
			// A partly sent sample gets a new packet. A finished sample is replaced by the next
			// one, which keeps filling the current packet.
			if (bufferOffset != bufferLength) {
				rtpPacker = result.addPacket(trackIndex, timestampBase++, packetSize, payloadPacker);

			} else {
				FileSampleData msg = rawReader.nextSample();
				if (msg == null) {
					pendingBuffer = null;
					break;
				}
				pendingBuffer = msg.getData();
				bufferOffset = 0;
				bufferLength = msg.width;
				bufferMarker = msg.height;
				bufferIsSync = msg.isSync();
				sampleTime = msg.timestamp;
				packetSamples = (int)Math.rint(msg.horizontalDpi * clockRate);
			}
		}
		return result;
	}

	public double getMediaTime() throws IOException, Mp4Exception {
		return rawReader.currentTime();
	}

	private void initialize() throws IOException {
		// The packet counter starts at the low 16 bits of the current time in milliseconds.
		timestampBase = (int)(new Date().getTime() & 0xFFFF);

		trackInfo = rawReader.track.description;
		mediaType = this.trackInfo.streamType;
		objectType = this.trackInfo.objectType;

		RawBox config = this.trackInfo.decoderConfig;
		if (config != null) {
			codecConfig = config.getData();
		}

		// The reader's encrypted flag is passed as hasDecoderConfig, and the constructor's flag is
		// passed as hasExtension.
		rtpPayloadType = RtpPayloadTypes.findPayloadIndex(
		    mediaType,
		    objectType,
		    rawReader.encrypted, encrypted);

		if (RtpPayloadTypes.hasStaticPayloadType(rtpPayloadType)) {
			hasStaticPayload = true;
		}

		// For a static payload, the trackIndex given to every packet becomes the static payload
		// type itself, for example 14 for index 1.
		if (hasStaticPayload) {
			trackIndex = RtpPayloadTypes.getStaticPayloadType(rtpPayloadType);
		}

		frameDuration = rawReader.getFrameDuration();
		timeOffset = rawReader.getTimeOffset();
		playbackRate = rawReader.getPlaybackRate();

		if (hasStaticPayload) {
			clockRate = RtpPayloadTypes.getClockRate(rtpPayloadType);
		} else {
			clockRate = rawReader.getClockRate();
		}
		profileLevel = this.trackInfo.bufferSize;
		bitrate = (int)this.trackInfo.maxBitrate;
		if (bitrate == 0) {
			bitrate = getBitrate(mediaType, objectType);
		}
		rawReader.bitrate = bitrate;

		// Raises the clock rate to 90000 only for object type 32. For example, a reader rate of
		// 30000 becomes 90000, while 100000 stays as it is.
		updateClockRate(90000);

		if (hasStaticPayload) {
			rtpPacketizer = new SdpMediaDescription(rtpPayloadType, frameDuration, codecConfig);
		} else {
			rtpPacketizer = new SdpMediaDescription(rtpPayloadType, frameDuration, codecConfig, trackIndex, clockRate);
		}

		if ((config instanceof AvcConfig)) {
			AvcConfig avcConfig = (AvcConfig)config;
			rtpPacketizer.channelConfig = avcConfig.getChannelConfig();
		}

		// Construction fails with an IOException when no packer exists for the chosen payload
		// index.
		payloadPacker = PayloadFormat.create(rtpPayloadType, config);
		if (payloadPacker == null) {
			throw new IOException("No RTP payload available for " + CodecNames.describe(mediaType, objectType));
		}
		payloadPacker.configure(rtpPacketizer);

		if (rawReader.encrypted) {
			rtpPacketizer.enableEncryption();
			rawReader.prepareDecryption();
			byte[] saltBytes = null;
			if (saltBytes != null) {
				boolean nonZero = false;
				for (int i = 0; i < saltBytes.length; i++) {
					if (saltBytes[i] != 0) {
						nonZero = true;
						break;
					}
				}
				if (nonZero) {
					rtpPacketizer.setParameter("saltingkey", SdpMediaDescription.encodeKey(saltBytes));
				}
			}
		}

		// For these types, the first two samples are read to record the gap between their
		// horizontalDpi values. The reader is then rewound so that readPacket starts at the first
		// sample. With fewer than two samples, lastSampleGap stays 0.
		if ((this.objectType == 32) || (this.objectType == 194) || (this.mediaType == 5)) {
			rawReader.rewind();
			FileSampleData msg1 = rawReader.nextSample();
			FileSampleData msg2 = rawReader.nextSample();
			rawReader.rewind();
			if ((msg1 != null) && (msg2 != null)) {
				lastSampleGap = (msg2.horizontalDpi - msg1.horizontalDpi);
			}
		}
	}

	public boolean isDynamicPayload() {
		return !hasStaticPayload;
	}

	/**
	 * Relies on codecConfig, which initialize sets only when the track has a decoder config. The
	 * combined buffer's marker is set to -1.
	 */
	private void prependConfigBytes() {
		if (((payloadPacker instanceof VisualPayloadFormat)) && (this.objectType == 32)) {
			byte[] combined = new byte[this.codecConfig.length + this.bufferLength];
			System.arraycopy(this.codecConfig, 0, combined, 0, this.codecConfig.length);
			System.arraycopy(this.pendingBuffer, 0, combined, this.codecConfig.length, this.bufferLength);

			this.pendingBuffer = combined;
			this.bufferLength = combined.length;
			this.bufferMarker = -1;
		}
	}

	/**
	 * Only ever raises the rate, and only for object type 32.
	 */
	private void updateClockRate(int candidateRate) {
		if ((this.objectType == 32) && (candidateRate > this.clockRate)) {
			this.clockRate = candidateRate;
		}
	}
}
