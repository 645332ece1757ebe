/*
 * Wraps a MediaSource and serves its data by page id, adding two pages of its own: a header page
 * and an index page. The constructor reads the tracks, picks the first video, audio and text ids,
 * chooses a default id for fragmented sources, and gives the two built pages the ids one and two
 * above every track id and requested id. It then builds a stream description, the header page from
 * a node tree written to a bit stream, and the index page with one entry per matching track, and
 * wraps both pages in PacketData. getPage returns those packets for their two ids and forwards
 * every other id to the source.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Generates the header and index pages for a media source
 *
 */
public class StreamMuxer implements ParserState {

	private MediaSource source;
	public byte[] data;
	private int firstId;
	private int secondId;
	private int defaultId;
	private byte[] secondHeader;
	private byte[] headerBytes;
	private TrackDescriptor[] tracks;
	private StreamContext bufferPool;
	private Hashtable state;
	private Attribute firstStream;
	private Attribute secondStream;
	private PacketData headerPacket;
	private PacketData secondPacket;
	private int audioId;
	private int videoId;
	private int textId;
	private static final float[] WEIGHTS = new float[] { 0.3f, 0.0f, 0.7f };

	/**
	 * Constructor
	 */
	public StreamMuxer( final MediaSource source ) throws IOException {
		// Ids of 0 mean none was requested, so findTrackIds fills them in from the tracks.
		this(source, 0, 0);
	}

	/**
	 * Constructor
	 */
	public StreamMuxer( final MediaSource source, final int audioId, final int videoId ) throws IOException {
		this.source = source;
		this.audioId = audioId;
		this.videoId = videoId;
		this.bufferPool = new StreamContext(10, 10, true);
		this.state = new Hashtable();

		//	Find the track details
		tracks = this.source.getTracks();
		if ( tracks == null ) {
			throw new IOException("Playback of this content type is not supported");
		}
		// findTrackIds only fills ids that are still 0, so ids passed to the constructor take
		// precedence over the first matching track.
		findTrackIds();

		//	Find the default track id
		if ( source.isFragmented() ) {
			// The default becomes the last track whose kind is 5 and whose codec is not 32, or
			// else the first track with a nonzero id; non-fragmented sources keep 0, which the
			// builders read as no default.
			findDefaultId();
		}
		else {
			defaultId = 0;
		}

		//	Determine the header and index track ids
		int maxId = 0;
		if ( this.audioId > maxId ) {
			maxId = this.audioId;
		}
		if ( this.videoId > maxId ) {
			maxId = this.videoId;
		}
		for ( int i = 0; i < tracks.length; ++i ) {
			if ( tracks[i].id > maxId ) {
				maxId = tracks[i].id;
			}
		}
		firstId = maxId + 1;
		secondId = maxId + 2;

		//	Construct the fixed stream pages
		data = buildStreamPages();
		headerBytes = buildHeaderPage();
		// A header tree that cannot be written returns null, which becomes the unsupported-content
		// IOException.
		if ( headerBytes == null ) {
			throw new IOException("Playback of this content type is not supported");
		}
		byte[][] dataVector = new byte[1][];
		int[] lengthVector = new int[1];
		long[] timeVector = new long[1];
		dataVector[0] = headerBytes;
		lengthVector[0] = headerBytes.length;
		timeVector[0] = 0L;
		// Each built page is a single chunk at time 0; the last argument is true only when the
		// page id equals defaultId, and the packet is marked rejected when the source refuses it.
		headerPacket = new PacketData(1, dataVector, lengthVector, timeVector, firstId == defaultId);
		headerPacket.rejected = !source.acceptsHeader(headerPacket);
		secondHeader = buildIndexPage();
		dataVector = new byte[1][];
		lengthVector = new int[1];
		timeVector = new long[1];
		dataVector[0] = secondHeader;
		lengthVector[0] = secondHeader.length;
		timeVector[0] = 0L;
		secondPacket = new PacketData(1, dataVector, lengthVector, timeVector, secondId == defaultId);
		secondPacket.rejected = !source.acceptsIndex(secondPacket);
	}

	/**
	 * Builds a linked event record entry
	 */
	public static final LinkRecord newD1Entry( final int channel ) {
		EventRecord event = new EventRecord(channel);
		return new LinkRecord(event);
	}

	/**
	 * Builds a paired number node entry
	 */
	public static final PairedChildNode newD2Entry( final int channel ) {
		NumberNode setup = new NumberNode(channel);
		LinkedPairNode linked = new LinkedPairNode(setup);
		DefaultValueNode defaults = new DefaultValueNode();
		return new PairedChildNode(linked, defaults);
	}

	/**
	 * Builds a paired call record entry
	 */
	public static final PairedChildNode newD3Entry( final int channel ) {
		CallRecord call = new CallRecord(channel);
		LinkedPairNode linked = new LinkedPairNode(call);
		DefaultValueNode defaults = new DefaultValueNode();
		return new PairedChildNode(linked, defaults);
	}

	/**
	 * Builds the header page
	 */
	private byte[] buildHeaderPage() {
		ContainerNode codecModes;
		codecModes = new OrderedGroupNode(1, bufferPool, state);
		SceneReplaceCommand rootBlock = new SceneReplaceCommand(codecModes);
		ElementList list = new ElementList(rootBlock);
		// Each track adds at most one entry, tested in the order codec 32, kind 5, codec 108 or
		// 109; a track matching none of these adds nothing, and channels 1, 2 and 3 follow that
		// order.
		for ( int i = 0; i < tracks.length; ++i ) {
			if ( tracks[i].codec == 32 ) {
				TreeNode d3Head = newD3Entry(1);
				codecModes.attachChild(d3Head);
			}
			else if ( tracks[i].kind == 5 ) {
				TreeNode d1Head = newD1Entry(2);
				codecModes.attachChild(d1Head);
			}
			else if ( tracks[i].codec == 108 || tracks[i].codec == 109 ) {
				TreeNode d2Head = newD2Entry(3);
				codecModes.attachChild(d2Head);
			}
		}
		// The source may add one node of its own; null adds nothing.
		TreeNode extraNode = source.buildExtraNode(bufferPool, state);
		if ( extraNode != null ) {
			codecModes.attachChild(extraNode);
		}
		try {
			int curPos;
			// The tree is written into a 5000-byte BitStream, and the result is cut to the bytes
			// actually used, as given by getByteOffset.
			BitStream hramp = new BitStream(5000);
			list.writeItems(hramp, bufferPool, state);
			curPos = hramp.getByteOffset();
			byte[] buff = new byte[curPos];
			System.arraycopy(hramp.buffer, 0, buff, 0, curPos);
			return buff;
		}
		catch( MissingCodebookException e ) {
			return null;
		}
	}

	/**
	 * Builds the stream description pages
	 */
	private byte[] buildStreamPages() {
		SampleDescription typeDesc1 = new SampleDescription(2, 3, 5000, 0L, 0L, bufferPool);
		HandlerInfo hdl1 = new HandlerInfo();
		// The first stream carries defaultId only when a default exists; the second stream never
		// does.
		if ( defaultId != 0 ) {
			firstStream = new Attribute(firstId, typeDesc1, hdl1, defaultId);
		}
		else {
			firstStream = new Attribute(firstId, typeDesc1, hdl1);
		}
		SampleDescription typeDesc2 = new SampleDescription(255, 1, 5000, 0L, 0L, null);
		HandlerInfo hdl2 = new HandlerInfo();
		secondStream = new Attribute(secondId, typeDesc2, hdl2);
		ExtendedRecord boxHeader = new ExtendedRecord(1, firstStream, secondStream);
		return boxHeader.toBytes();
	}

	/**
	 * Builds the index page
	 */
	private byte[] buildIndexPage() {
		FrameData index = new FrameData();
		for ( int i = 0; i < tracks.length; ++i ) {
			int role;
			int streamId = tracks[i].id;
			// Same test order as buildHeaderPage; requested video or audio ids replace the track's
			// own id in the index, and tracks matching no test are skipped.
			if ( tracks[i].codec == 32 ) {
				role = 1;
				if ( videoId != 0 ) {
					streamId = videoId;
				}
			}
			else if ( tracks[i].kind == 5 ) {
				role = 2;
				if ( audioId != 0 ) {
					streamId = audioId;
				}
			}
			else if ( tracks[i].codec == 108 || tracks[i].codec == 109 ) {
				role = 3;
			}
			else {
				continue;
			}
			byte[] extra = tracks[i].extraData;
			RawBox extraAgg = null;
			if ( extra != null ) {
				extraAgg = new RawBox(extra, 0, extra.length);
			}
			SampleDescription typeDesc = new SampleDescription(tracks[i].codec, tracks[i].kind, tracks[i].bufferSize, 0L, 0L, extraAgg);
			HandlerInfo hdl = new HandlerInfo();
			Attribute info = null;
			// The default id is attached only to entries for other streams, and never when there
			// is no default.
			if ( streamId == defaultId || defaultId == 0 ) {
				info = new Attribute(streamId, typeDesc, hdl);
			}
			else {
				info = new Attribute(streamId, typeDesc, hdl, defaultId);
			}
			Record tbl = new Record(role, info);
			index.put(0L, new EntryListBox(tbl));
		}
		return index.toBytes();
	}

	/**
	 * Returns the data for a specified page
	 */
	public PacketSource getPage( final int page ) throws IOException {
		if ( page == firstId ) {
			return headerPacket;
		}
		if ( page == secondId ) {
			return secondPacket;
		}
		// Any other id goes to the source, with a flag saying whether it is the default track.
		return source.getPacket(page, page == defaultId);
	}

	/**
	 * Returns true if the given track is the default track
	 */
	public boolean isDefaultTrack( final int id ) {
		return (id == defaultId);
	}

	/**
	 * Finds the default id
	 */
	private void findDefaultId() {
		defaultId = 0;
		for ( int i = 0; i < tracks.length; ++i ) {
			final int streamId = tracks[i].id;
			if ( defaultId == 0 ) {
				defaultId = streamId;
			}
			if ( tracks[i].codec != 32 && tracks[i].kind == 5 ) {
				defaultId = streamId;
			}
		}
	}

	/**
	 * Finds the first track id of each kind
	 */
	private void findTrackIds() {
		for ( int i = 0; i < tracks.length; ++i ) {
			final int streamId = tracks[i].id;
			if ( tracks[i].codec == 32 ) {
				if ( videoId == 0 ) {
					videoId = streamId;
				}
			}
			else if ( tracks[i].kind == 5 ) {
				if ( audioId == 0 ) {
					audioId = streamId;
				}
			}
			else if ( tracks[i].codec == 108 || tracks[i].codec == 109 ) {
				if ( textId == 0 ) {
					textId = streamId;
				}
			}
		}
	}
}
