/*
 * Builds an MPEG-4 session description for up to one audio track and one video track. The
 * constructor turns each present track into a StreamDescriptor. buildStreams then encodes a
 * scene-command stream and an object-descriptor container, wraps each as a base64 data URL on its
 * own Attribute, and combines both into the ExtendedRecord held in session. The encoded bytes also
 * stay public in bifsBytes and odBytes. The static getCodecType is a separate check that rates an
 * existing Attribute as -1, 0 or 1.
 */
package unnamed;

public class Mpeg4SdpSession {
	private Attribute bifsStream;
	private Attribute odStream;
	public byte[] bifsBytes;
	public byte[] odBytes;
	public ExtendedRecord session;

	/**
	 * A track with stream id 0 or a null description is left out. Audio uses stream type 5,
	 * video 4, each with the object type of its description.
	 */
	public Mpeg4SdpSession(int audioStreamId, SampleDescription audioDescription, int videoStreamId,
			SampleDescription videoDescription) {
		StreamDescriptor audioStreamDesc = null;
		if ((audioStreamId != 0) && (audioDescription != null)) {
			// Maximum and average bitrates are narrowed to int, and the decoder config's bytes
			// become the stream's config bytes, or null when there is none.
			audioStreamDesc = new StreamDescriptor(audioStreamId, 5, audioDescription.objectType, audioDescription.bufferSize, (int)audioDescription.maxBitrate,
					(int)audioDescription.avgBitrate, audioDescription.decoderConfig != null ? audioDescription.decoderConfig.getData() : null, null);
		}

		StreamDescriptor videoStreamDesc = null;
		if ((videoStreamId != 0) && (videoDescription != null)) {
			videoStreamDesc = new StreamDescriptor(videoStreamId, 4, videoDescription.objectType, videoDescription.bufferSize, (int)videoDescription.maxBitrate,
					(int)videoDescription.avgBitrate, videoDescription.decoderConfig != null ? videoDescription.decoderConfig.getData() : null, null);
		}

		buildStreams(audioStreamDesc, videoStreamDesc);
	}

	/**
	 * Returns -1 unless the stream type and object type match one of the two recognized pairs and
	 * the decoder config has the expected class. Any exception thrown while inspecting rec is
	 * swallowed and also yields -1.
	 */
	public static int getCodecType(Attribute rec) {
		int result = -1;
		try {
			int streamType = rec.getStreamType();
			int objectType = rec.getObjectType();
			if (streamType == 4 && objectType == 32) {
				RawBox info = rec.description.decoderConfig;
				if ((info instanceof Descriptor)) {
					Descriptor videoDesc = (Descriptor)info;
					if (videoDesc.header.type == 1) {
						result = getStreamCategory(videoDesc.profileLevelIndication);
					}
				}
			} else if (streamType == 5 && objectType == 64) {
				RawBox info = rec.description.decoderConfig;
				if ((info instanceof AvcConfig)) {
					AvcConfig config = (AvcConfig)info;
					result = validateAudioConfig(config.objectType, config.getChannelConfig(), config.sampleRate);
				}
			}
		} catch (Exception localException) {}

		return result;
	}

	/**
	 * Maps a profile-level value to 1 for the first group, to 0 for 1 or 8, and to -1 for anything
	 * else. For example, 243 gives 1, 8 gives 0 and 5 gives -1.
	 */
	private static int getStreamCategory(int codecId) {
		switch (codecId) {
			case 2:
			case 3:
			case 240:
			case 241:
			case 242:
			case 243:
			case 247:
				return 1;
			case 1:
			case 8:
				return 0;
		}
		return -1;
	}

	/**
	 * Returns 0 only when codecId is one of the listed values, the channel config is at most 2 and
	 * the sample rate is at most 48000. For example, (2, 2, 44100) gives 0, while (2, 6, 44100)
	 * and (3, 2, 44100) both give -1.
	 */
	private static int validateAudioConfig(int codecId, int channelConfig, int sampleRate) {
		int supported = 0;
		switch (codecId) {
			case 2:
			case 4:
			case 6:
			case 8:
			case 17:
			case 19:
			case 20:
			case 24:
				supported = 1;
				break;
			default:
				break;
		}

		if ((supported != 0) && (channelConfig <= 2) && (sampleRate <= 48000)) {
			return 0;
		}
		return -1;
	}

	/**
	 * The config bytes are the decoder specific info's body. The fixedStreamId argument is passed to Attribute
	 * only when it differs from the stream's own id.
	 */
	private Attribute createStream(StreamDescriptor desc, int fixedStreamId) {
		// Config bytes are optional; without them the SampleDescription gets a null decoder
		// config.
		RawBox nativeRec = null;
		if (desc.configBytes != null) {
			byte[] data = desc.configBytes;
			nativeRec = new RawBox(data, 0, data.length);
		}
		SampleDescription h = new SampleDescription(desc.objectType, desc.streamType, desc.bufferSize, desc.maxBitrate, desc.avgBitrate, nativeRec);

		HandlerInfo hdlr = new HandlerInfo();
		if (desc.streamId == fixedStreamId) {
			return new Attribute(desc.streamId, h, hdlr);
		}
		return new Attribute(desc.streamId, h, hdlr, fixedStreamId);
	}

	/**
	 * Child ids 1 (audio) and 2 (video) match the Record ids used in encodeEsdContainer. Throws
	 * IllegalStateException on MissingCodebookException.
	 */
	private byte[] encodeStreamBytes(boolean includeAudio, boolean includeVideo, StreamContext ctx) {
		ElementList store = new ElementList();
		ContainerNode head = new OrderedGroupNode();

		// The one replace command wraps the ordered group, so the track entries added below become
		// children of that command's root.
		SceneReplaceCommand frame = new SceneReplaceCommand(head);
		store.add(frame);

		if (includeAudio) {
			TreeNode audioRtu = StreamMuxer.newD1Entry(1);
			head.attachChild(audioRtu);
		}
		if (includeVideo) {
			TreeNode videoRtu = StreamMuxer.newD3Entry(2);
			head.attachChild(videoRtu);
		}

		try {
			BitStream bs = new BitStream(256);
			store.writeItems(bs, ctx, null);

			// Only the first getByteOffset() bytes of bs.buffer are copied out, so the result
			// holds just what writeItems wrote.
			byte[] result = new byte[bs.getByteOffset()];
			System.arraycopy(bs.buffer, 0, result, 0, result.length);
			return result;
		} catch (MissingCodebookException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private void buildStreams(StreamDescriptor audioDesc, StreamDescriptor videoDesc) {
		StreamContext ctx = new StreamContext(0, 0, false);

		// ctx is handed to encodeStreamBytes, and its getData() is read only afterwards, as the
		// scene stream's config bytes.
		bifsBytes = encodeStreamBytes(audioDesc != null, videoDesc != null, ctx);
		StringBuffer bifs = new StringBuffer();
		bifs.append("data:application/mpeg4-bifs-au;base64,");
		bifs.append(java.util.Base64.getEncoder().encodeToString(bifsBytes));

		// Scene stream: id 2, stream type 3, object type 2, no bitrates, and a buffer size of
		// twice the encoded length, so a 40-byte encoding gives 80. Passing the stream's own id to
		// createStream selects the short Attribute form.
		StreamDescriptor bifsDesc = new StreamDescriptor(2, 3, 2, 2 * bifsBytes.length, 0, 0, ctx.getData(), null);
		bifsStream = createStream(bifsDesc, bifsDesc.streamId);
		bifsStream.setUrl(bifs.toString());

		odBytes = encodeEsdContainer(audioDesc, videoDesc);
		StringBuffer od = new StringBuffer();
		od.append("data:application/mpeg4-od-au;base64,");
		od.append(java.util.Base64.getEncoder().encodeToString(odBytes));

		// Object-descriptor stream: id 1, stream type 1, no config bytes, and again a buffer of
		// twice the encoded length. Its own id also selects the short form.
		StreamDescriptor odDesc = new StreamDescriptor(1, 1, 2, 2 * odBytes.length, 0, 0, null, null);
		odStream = createStream(odDesc, odDesc.streamId);
		odStream.setUrl(od.toString());

		session = new ExtendedRecord(1, bifsStream, odStream);
	}

	private byte[] encodeEsdContainer(StreamDescriptor audioDesc, StreamDescriptor videoDesc) {
		// The audio id is preferred, and the video id is used only when there is no audio. The
		// matching stream gets the shorter Attribute form. Throws IllegalStateException on BoxParseException.
		int fixedStreamId = 0;
		if (audioDesc != null) {
			fixedStreamId = audioDesc.streamId;
		}
		// Example: with audio id 101 and video id 201, fixedStreamId is 101, so audio gets the
		// short form and video carries 101 as an extra argument. With no audio, video's 201 is
		// used and video gets the short form.
		if ((videoDesc != null) && (fixedStreamId == 0)) {
			fixedStreamId = videoDesc.streamId;
		}

		// Entries are added audio first and then video, so the container's order does not depend
		// on the stream ids. With neither track present, the container is serialized with no
		// entries.
		EntryListBox initialDescriptor = new EntryListBox();
		try {
			if (audioDesc != null) {
				Attribute audioStream = createStream(audioDesc, fixedStreamId);
				initialDescriptor.addEntry(new Record(1, audioStream));
			}
			if (videoDesc != null) {
				Attribute videoStream = createStream(videoDesc, fixedStreamId);
				initialDescriptor.addEntry(new Record(2, videoStream));
			}
			return initialDescriptor.toBytes();
		} catch (BoxParseException localBoxParseException) {
			throw new IllegalStateException(localBoxParseException);
		}
	}

	/**
	 * Returns null when session is null; otherwise returns whatever session.toBytes() produces.
	 */
	public byte[] getSessionBytes() {
		byte[] result = null;
		if (session != null) {
			result = session.toBytes();
		}
		return result;
	}
}
