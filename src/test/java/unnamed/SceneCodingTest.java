/*
 * Tests that scene commands survive a round trip through the bitstream coding. Sections are
 * written in order with ElementList.writeItems into a BitStream, read back by a second
 * ElementList, and compared field by field with assertSameValue. The scene helper builds a root
 * group with three StreamMuxer entries and puts its indexed nodes into a Hashtable keyed by
 * Integer id. Encoding consults that registry, and decoding fills a separate one. The cases cover
 * a whole scene replace, commands written around a scene replace, commands aimed at an already
 * decoded scene, a cut frame, and the access unit that StreamMuxer emits on its scene track.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Test;

public class SceneCodingTest {

	/**
	 * Writes the sections in the given order with ctx and reg. It then copies only the first
	 * getByteOffset bytes of the 5000-byte buffer, so the result holds just the written frame.
	 */
	private static byte[] encode(StreamContext ctx, Hashtable reg, Section... sections) throws Exception {
		ElementList list = new ElementList();
		for (Section s : sections) {
			list.add(s);
		}
		BitStream bs = new BitStream(5000);
		list.writeItems(bs, ctx, reg);
		byte[] out = new byte[bs.getByteOffset()];
		System.arraycopy(bs.buffer, 0, out, 0, out.length);
		return out;
	}

	/**
	 * Reads with a fresh StreamContext(10, 10, true), the same parameters every test encodes with.
	 * reg is the registry the reader updates, and the tests inspect it afterwards.
	 */
	private static Section[] decode(byte[] frame, Hashtable reg) throws Exception {
		ElementList list = new ElementList(new StreamContext(10, 10, true), reg);
		list.readItems(new BitStream(frame));
		return list.toArray();
	}

	/** The scene StreamMuxer writes for a video, an audio and an image track, with some fields set. */
	private static OrderedGroupNode scene(StreamContext ctx, Hashtable reg) {
		// The root is created with id 1, which later commands use as their nodeId.
		OrderedGroupNode root = new OrderedGroupNode(1, ctx, reg);
		PairedChildNode shape = StreamMuxer.newD3Entry(1);
		// The movie node is slot 1 of the node in the shape's slot 0. Setting its slots 0 and 2
		// and giving it index 3 makes the encoder write non-default values and an id for it.
		TreeNode movie = (TreeNode) ((TreeNode) shape.slots[0]).slots[1];
		movie.slots[0] = new BoolOperand(true);
		movie.slots[2] = new DoubleDefault(1.5);
		movie.indexed = true;
		movie.index = 3;
		movie.context = ctx;
		// Registering under the same number as index lets commandsRoundTrip address this node as
		// 3. The sound below is registered under 2 the same way.
		reg.put(new Integer(3), movie);
		((TreeNode) shape.slots[1]).slots[0] = new ObjectNode(320f, 240f);
		root.attachChild(shape);
		LinkRecord sound = StreamMuxer.newD1Entry(2);
		((TreeNode) sound.slots[2]).slots[8] = new IntProperty2(2);
		sound.slots[1] = new ObjectNode(-1f, 0.5f);
		sound.indexed = true;
		sound.index = 2;
		reg.put(new Integer(2), sound);
		root.attachChild(sound);
		// The third child, built for id 4, is neither indexed nor registered.
		root.attachChild(StreamMuxer.newD2Entry(4));
		return root;
	}

	/**
	 * Compares recursively. TreeNodes are compared by class, typeCode, indexed flag, index and
	 * each of the first SlotCoder.maxSlots(typeCode) slots. ArrayData is compared element by
	 * element, NameOperand by inline flag, value and text, and anything else by equals. b is cast
	 * to a's kind without a check, so a mismatch in kind shows up as a ClassCastException rather
	 * than an assertion message.
	 */
	private static void assertSameValue(Component a, Component b) {
		if (a instanceof TreeNode) {
			TreeNode x = (TreeNode) a, y = (TreeNode) b;
			assertEquals(x.getClass(), y.getClass());
			assertEquals(x.typeCode, y.typeCode);
			assertEquals(x.indexed, y.indexed);
			assertEquals(x.index, y.index);
			for (int i = 0; i < SlotCoder.maxSlots(x.typeCode); i++) {
				assertSameValue(x.getSlot(i), y.getSlot(i));
			}
		} else if (a instanceof ArrayData) {
			ArrayData x = (ArrayData) a, y = (ArrayData) b;
			assertEquals(x.size(), y.size());
			for (int i = 0; i < x.size(); i++) {
				assertSameValue(x.get(i), y.get(i));
			}
		} else if (a instanceof NameOperand) {
			NameOperand x = (NameOperand) a, y = (NameOperand) b;
			assertEquals(x.inline, y.inline);
			assertEquals(x.value, y.value);
			assertEquals(x.getText(), y.getText());
		} else {
			assertEquals(a, b);
		}
	}

	@Test
	public void sceneReplaceRoundTrips() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		OrderedGroupNode root = scene(ctx, reg);
		// The read registry starts with an unrelated entry under 9, which the assertions after
		// decoding can then look for.
		Hashtable read = new Hashtable();
		read.put(new Integer(9), root);
		Section[] s = decode(encode(ctx, reg, new SceneReplaceCommand(root)), read);
		assertEquals(1, s.length);
		SceneReplaceCommand scene = (SceneReplaceCommand) s[0];
		assertEquals(0, scene.headerCount());
		assertSameValue(root, scene.root);
		// the scene replace clears the old ids and registers the DEF nodes it reads
		assertNull(read.get(new Integer(9)));
		// The root comes back under its own id 1. Ids 2 and 3 are checked only by the class of the
		// decoded node.
		assertSame(scene.root, read.get(new Integer(1)));
		assertTrue(read.get(new Integer(2)) instanceof LinkRecord);
		assertTrue(read.get(new Integer(3)) instanceof CallRecord);
	}

	@Test
	public void insertionsIntoTheSceneAreFoldedIntoIt() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		OrderedGroupNode root = scene(ctx, reg);
		// The assertions place first, with selectorType 2, at child 0, and at, with selectorType 0
		// and selectorValue 2, at child 2. Worked through: [shape, sound, image] becomes [first,
		// shape, sound, image], then [first, shape, at, sound, image], which gives the 5 children
		// asserted below.
		NodeReplaceCommand first = new NodeReplaceCommand();
		first.nodeId = 1;
		first.selectorType = 2;
		first.node = StreamMuxer.newD1Entry(5);
		NodeReplaceCommand at = new NodeReplaceCommand();
		at.nodeId = 1;
		at.selectorType = 0;
		at.selectorValue = 2;
		at.node = StreamMuxer.newD2Entry(6);
		Section[] s = decode(encode(ctx, reg, first, new SceneReplaceCommand(root), at), new Hashtable());
		assertEquals(1, s.length);
		// Slot 2 of the decoded root holds its children as an ArrayData.
		ArrayData children = (ArrayData) ((SceneReplaceCommand) s[0]).root.getSlot(2);
		assertEquals(5, children.size());
		assertSameValue(first.node, children.get(0));
		assertSameValue(at.node, children.get(2));
	}

	@Test
	public void commandsRoundTrip() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		Hashtable read = new Hashtable();
		// The scene is decoded first so that read already holds nodes 1, 2 and 3, which the
		// commands below refer to.
		decode(encode(ctx, reg, new SceneReplaceCommand(scene(ctx, reg))), read);

		CompositeField route = new CompositeField();
		// MovieTexture isActive (field 8, OUT id 6) to its loop (field 0, IN id 0)
		route.payload = new Submap(3, 8, 3, 0, 5);
		// Targets node 2, the registered sound, with index 2 and length 1, and gives it a new
		// ObjectNode value.
		ItemReference replace = new ItemReference();
		replace.index = 2;
		replace.length = 1;
		replace.items = new ObjectNode(7f, 8f);
		// Targets node 3, the movie, with a two-entry list: one NameOperand built from text and
		// one from a number, so both forms are coded.
		ItemReference urls = new ItemReference();
		urls.index = 3;
		urls.length = 4;
		ArrayData url = new ArrayData(new NameOperand("clip.mp4"));
		url.addItem(new NameOperand(9));
		urls.items = url;
		// Uses selectorType 3 with nodeId 1, the root, and carries a LinkRecord built around an
		// EventRecord.
		NodeReplaceCommand insert = new NodeReplaceCommand();
		insert.nodeId = 1;
		insert.selectorType = 3;
		insert.node = new LinkRecord(new EventRecord(4));
		IntFieldNode delete = new IntFieldNode();
		delete.value = 2;
		Section[] s = decode(encode(ctx, reg, route, replace, urls, insert, delete), read);

		// The five sections come back as five, in the order they were written.
		assertEquals(5, s.length);
		// The route reads back as coded ids rather than the constructor's field numbers. Source
		// field 8 returns as value1 6 and destination field 0 as value2 0. The last constructor
		// argument, 5, returns as index.
		Submap r = ((CompositeField) s[0]).payload;
		assertTrue(r.present);
		assertEquals(5, r.index);
		assertEquals(3, r.codebookRef);
		assertEquals(6, r.value1);
		assertEquals(3, r.codebookRef2);
		assertEquals(0, r.value2);
		ItemReference f = (ItemReference) s[1];
		assertEquals(2, f.index);
		assertEquals(1, f.length);
		assertSameValue(replace.items, f.items);
		assertSameValue(url, ((ItemReference) s[2]).items);
		NodeReplaceCommand n = (NodeReplaceCommand) s[3];
		assertEquals(1, n.nodeId);
		assertEquals(3, n.selectorType);
		assertSameValue(insert.node, n.node);
		assertEquals(2, ((IntFieldNode) s[4]).value);
	}

	@Test(expected = MissingCodebookException.class)
	public void cutFrameFails() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		Hashtable read = new Hashtable();
		// The scene is decoded first so that node 2 exists in read; the failure can then come only
		// from the cut frame.
		decode(encode(ctx, reg, new SceneReplaceCommand(scene(ctx, reg))), read);
		IntFieldNode delete = new IntFieldNode();
		delete.value = 2;
		ItemReference replace = new ItemReference();
		replace.index = 2;
		replace.length = 1;
		replace.items = new ObjectNode(7f, 8f);
		// cut inside the node id of the field replacement: the id reads as 0, which names no node
		byte[] frame = encode(ctx, reg, delete, replace);
		byte[] cut = new byte[3];
		// Keeps just the first 3 bytes of the two-section frame.
		System.arraycopy(frame, 0, cut, 0, cut.length);
		decode(cut, read);
	}

	@Test
	public void muxerServesItsSceneAndForwardsTracks() throws Exception {
		final TrackDescriptor video = new TrackDescriptor();
		video.id = 1;
		video.codec = 32;
		video.kind = 4;
		final TrackDescriptor audio = new TrackDescriptor();
		audio.id = 2;
		audio.codec = 64;
		audio.kind = 5;
		// A marker instance, so assertSame can show that getPage(2) hands back exactly what
		// getPacket returned for track 2.
		final PacketSource audioPackets = new PacketData(0, null, null, null, false);
		// Holds the isClockRef argument of the last getPacket call, for the check after
		// getPage(2).
		final boolean[] clockRef = new boolean[1];
		StreamMuxer muxer = new StreamMuxer(new MediaSource() {
			public TrackDescriptor[] getTracks() { return new TrackDescriptor[] { video, audio }; }
			public boolean isFragmented() { return true; }
			public boolean acceptsHeader(PacketData header) { return true; }
			public boolean acceptsIndex(PacketData index) { return true; }
			public TreeNode buildExtraNode(StreamContext context, Hashtable registry) { return null; }
			public PacketSource getPacket(int id, boolean isClockRef) {
				clockRef[0] = isClockRef;
				return id == 2 ? audioPackets : null;
			}
		});
		assertTrue(muxer.isDefaultTrack(2));
		// the scene stream's object type names the version 2 config and scene form it is written in
		Attribute scene = new ExtendedRecord(muxer.data).getAttribute(0);
		assertEquals(3, scene.getStreamType());
		assertEquals(2, scene.getObjectType());
		assertSame(audioPackets, muxer.getPage(2));
		assertTrue(clockRef[0]);

		// Attaching a sink to page 3 makes the muxer write its scene access unit, and only the
		// five-argument write is recorded into au.
		final java.io.ByteArrayOutputStream au = new java.io.ByteArrayOutputStream();
		muxer.getPage(3).attachSink(new PacketSink() {
			public void write(byte[] data, int offset, int length, long time, boolean marker) { au.write(data, offset, length); }
			public void write(byte[] data, int offset, int length, long time, boolean marker, long extra) { }
			public void setStartTime(long time) { }
			public void finish() { }
			public void interrupt() { }
		});
		Section[] s = decode(au.toByteArray(), new Hashtable());
		ArrayData children = (ArrayData) ((SceneReplaceCommand) s[0]).root.getSlot(2);
		// The first two children equal fresh entries built for track ids 1 and 2. So the video
		// track, kind 4, gets a newD3Entry and the audio track, kind 5, gets a newD1Entry.
		assertSameValue(StreamMuxer.newD3Entry(1), children.get(0));
		assertSameValue(StreamMuxer.newD1Entry(2), children.get(1));
	}
}
