/*
 * Runs decoded scene commands against a SceneManager and checks the runtime node graph they
 * produce. The run helper reads each encoded unit into an ElementList and passes the list to
 * execute. The instance fields ctx, reg, scene and list serve playSound and the two tests that
 * call it; JUnit makes a new instance for each test, so they start empty every time. The other
 * tests build their own context, registry and manager. The private helpers walk runtime nodes
 * through Link targets and the first sub box's odId.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class SceneRuntimeTest {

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

	/** Decodes a scene access unit into the list and runs its commands on the scene. */
	private static void run(SceneManager scene, ElementList list, byte[] au) throws Exception {
		list.readItems(new BitStream(au));
		scene.execute(list);
	}

	/**
	 * Reads field def with 0 as the first argument and follows the Link found there. Anything
	 * other than a Link fails with a ClassCastException.
	 */
	private static Container child(Container node, int def) {
		return ((Link) node.getField(0, def)).getTarget();
	}

	private static Vector children(GenericNode group) {
		Vector v = new Vector();
		for (Enumeration e = group.getChildren(); e.hasMoreElements();) {
			v.addElement(((Link) e.nextElement()).getTarget());
		}
		return v;
	}

	/**
	 * Looks only at the first sub box. Tests that need later url entries index getSubBoxes
	 * directly.
	 */
	private static int odId(Writable node) {
		return ((Item) node.getSubBoxes().elementAt(0)).value.odId;
	}

	private final StreamContext ctx = new StreamContext(10, 10, true);
	private final Hashtable reg = new Hashtable();
	private final SceneManager scene = new SceneManager(null);
	private final ElementList list = new ElementList(ctx, new Hashtable());

	/** Plays a scene of one sound (node 2) whose AudioSource (node 3) holds od:2, and returns the AudioSource. */
	private TrackHeaderBox playSound() throws Exception {
		// Marking both nodes indexed and registering them under 2 and 3 makes the encoder write
		// their ids, so commands can target 3. The return cast relies on the manager having built
		// a TrackHeaderBox for node 3.
		OrderedGroupNode root = new OrderedGroupNode(1, ctx, reg);
		LinkRecord sound = StreamMuxer.newD1Entry(2);
		TreeNode audio = (TreeNode) sound.slots[2];
		sound.indexed = audio.indexed = true;
		sound.index = 2;
		audio.index = 3;
		sound.context = audio.context = ctx;
		reg.put(new Integer(2), sound);
		reg.put(new Integer(3), audio);
		root.attachChild(sound);
		run(scene, list, encode(ctx, reg, new SceneReplaceCommand(root)));
		return (TrackHeaderBox) scene.getNode(3);
	}

	@Test
	public void muxedSceneBuildsTheNodeGraph() throws Exception {
		final TrackDescriptor video = new TrackDescriptor();
		video.id = 1;
		video.codec = 32;
		video.kind = 4;
		final TrackDescriptor audio = new TrackDescriptor();
		audio.id = 2;
		audio.codec = 0x6B;
		audio.kind = 5;
		StreamMuxer muxer = new StreamMuxer(new MediaSource() {
			public TrackDescriptor[] getTracks() { return new TrackDescriptor[] { video, audio }; }
			public boolean isFragmented() { return false; }
			public boolean acceptsHeader(PacketData header) { return true; }
			public boolean acceptsIndex(PacketData index) { return true; }
			public TreeNode buildExtraNode(StreamContext context, Hashtable registry) { return null; }
			public PacketSource getPacket(int id, boolean isClockRef) { return null; }
		});
		final java.io.ByteArrayOutputStream au = new java.io.ByteArrayOutputStream();
		muxer.getPage(3).attachSink(new PacketSink() {
			public void write(byte[] data, int offset, int length, long time, boolean marker) { au.write(data, offset, length); }
			public void write(byte[] data, int offset, int length, long time, boolean marker, long extra) { }
			public void setStartTime(long time) { }
			public void finish() { }
			public void interrupt() { }
		});
		SceneManager scene = new SceneManager(null);
		// Decodes with a fresh context and an empty registry, so the graph comes only from the
		// muxer's own access unit.
		run(scene, new ElementList(new StreamContext(10, 10, true), new Hashtable()), au.toByteArray());

		GenericNode root = (GenericNode) scene.getRoot().getTarget();
		assertEquals(64, root.typeCode);
		assertSame(root, scene.getNode(1));
		Vector top = children(root);
		assertEquals(2, top.size());
		// Shape { appearance Appearance { texture MovieTexture { url od:1 } } geometry Bitmap }
		GenericNode shape = (GenericNode) top.elementAt(0);
		// child(shape, 0) is the appearance, and its field 1 holds the texture.
		TargetNode movie = (TargetNode) child(child(shape, 0), 1);
		assertEquals(60, movie.typeCode);
		assertEquals(1, odId(movie));
		assertEquals(13, ((GenericNode) child(shape, 1)).typeCode);
		// Sound2D { source AudioSource { url od:2 } }
		DataRefBox sound = (DataRefBox) top.elementAt(1);
		TrackHeaderBox source = (TrackHeaderBox) sound.dataBox.getTarget();
		assertEquals(2, odId(source));

		// a walk of the graph reaches the texture, the sound and its source
		final Vector visits = new Vector();
		// The mask 0x08 | 0x10 | 0x20 admits the three kinds in the expected string. The order
		// shows the texture (16) inside the first child reached before the sound (8) and its
		// source (32).
		root.propagate(new Visitor() {
			public void visit(Container node, int kind, int order, Context context, boolean enabled, Group relay) {
				visits.addElement(node.getClass().getSimpleName() + " " + kind);
			}
		}, 0x08 | 0x10 | 0x20, 0, 0, new Context(), true, null, 0L, null);
		assertEquals("[TargetNode 16, DataRefBox 8, TrackHeaderBox 32]", visits.toString());
	}

	@Test
	public void routeFromTouchSensorToValuatorCarriesTheEvent() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		// Node ids 5 and 6 go to the constructors. Since the manager is given the same reg,
		// getNode(5) and getNode(6) return the runtime nodes that createNode builds.
		TreeNode sensor = new TreeNode(92, null, 5, ctx, reg);
		TreeNode valuator = new TreeNode(95, null, 6, ctx, reg);
		valuator.slots[32] = new ByteNode(2f); // Factor1
		valuator.slots[36] = new ByteNode(1f); // Offset1
		SceneManager scene = new SceneManager(reg);
		ObjectFactory.createNode(sensor);
		ObjectFactory.createNode(valuator);

		// ROUTE sensor.isActive TO valuator.inSFBool, sent as a command and decoded
		ElementList list = new ElementList(ctx, reg);
		CompositeField route = new CompositeField();
		// Route id 7 from node 5 field 4 to node 6 field 0; the later delete names the same 7.
		route.payload = new Submap(5, 4, 6, 0, 7);
		run(scene, list, encode(ctx, reg, route));

		PlaybackTrack touch = (PlaybackTrack) scene.getNode(5);
		PropertySetter value = (PropertySetter) scene.getNode(6);
		touch.play();
		// TRUE goes through Factor1 * 1 + Offset1 to every output
		assertEquals(3f, value.angleDefault.getValue(), 0f);
		assertEquals(3, value.intDefault.getValue());
		assertEquals(3f, value.vec3Default.getValues()[0], 0f);
		assertTrue(value.enabledDefault.getValue());

		// a disabled sensor sends nothing; a deleted route carries nothing
		touch.pause();
		touch.runningFlag.value = false;
		touch.play();
		// After pause the valuator holds 1, matching 2 * 0 + 1, and a play with runningFlag false
		// leaves it there.
		assertEquals(1f, value.angleDefault.getValue(), 0f);
		touch.runningFlag.value = true;
		touch.pause();
		// Value 7 names the route built above. After this unit runs, play no longer changes the
		// output from 1.
		FixedIntNode delete = new FixedIntNode();
		delete.value = 7;
		run(scene, list, encode(ctx, reg, delete));
		touch.play();
		assertEquals(1f, value.angleDefault.getValue(), 0f);
	}

	@Test
	public void insertAndDeleteCommandsChangeTheGraph() throws Exception {
		StreamContext ctx = new StreamContext(10, 10, true);
		Hashtable reg = new Hashtable();
		OrderedGroupNode root = new OrderedGroupNode(1, ctx, reg);
		root.attachChild(StreamMuxer.newD3Entry(1));
		LinkRecord sound = StreamMuxer.newD1Entry(2);
		sound.indexed = true;
		sound.index = 2;
		sound.context = ctx;
		reg.put(new Integer(2), sound);
		root.attachChild(sound);
		byte[] first = encode(ctx, reg, new SceneReplaceCommand(root));

		// Inserts at position 1 of node 1; the delete removes node 2, the sound.
		NodeReplaceCommand insert = new NodeReplaceCommand();
		insert.nodeId = 1;
		insert.selectorType = 0;
		insert.selectorValue = 1;
		insert.node = StreamMuxer.newD2Entry(3);
		IntFieldNode delete = new IntFieldNode();
		delete.value = 2;
		byte[] second = encode(ctx, reg, insert, delete);

		SceneManager scene = new SceneManager(null);
		ElementList list = new ElementList(ctx, new Hashtable());
		run(scene, list, first);
		GenericNode group = (GenericNode) scene.getRoot().getTarget();
		assertTrue(children(group).elementAt(1) instanceof DataRefBox);
		run(scene, list, second);
		Vector now = children(group);
		// Worked through: [shape, sound] becomes [shape, image, sound] after the insert and
		// [shape, image] after the delete, so the image entry is at 1.
		assertEquals(2, now.size());
		TargetNode image = (TargetNode) child(child((Container) now.elementAt(1), 0), 1);
		assertEquals(46, image.typeCode);
		assertEquals(3, odId(image));
	}

	@Test
	public void fieldValueAndNodeReplacementCommands() throws Exception {
		TrackHeaderBox source = playSound();

		// AudioSource.url (in 3): od:2, then 7 appended, the first replaced by 8, the last deleted
		ElementaryStreamRef insert = new ElementaryStreamRef();
		insert.objectId = 3;
		insert.profile = 3;
		insert.flags = 3;
		insert.streamRef = new NameOperand(7);
		DynamicFieldNode delete = new DynamicFieldNode();
		delete.index = 3;
		delete.size = 3;
		delete.mode = 3;
		// AudioSource.pitch (in 4)
		ItemReference pitch = new ItemReference();
		pitch.index = 3;
		pitch.length = 4;
		pitch.items = new ByteNode(2f);
		ObjectReference replace = new ObjectReference();
		replace.index = 2;
		replace.child = StreamMuxer.newD1Entry(9);
		// All five sections run as one unit in this order, so each url change sees the result of
		// the one before it.
		run(scene, list, encode(ctx, reg, insert, new MappedChannel(3, 3, new NameOperand(8), 0), delete, pitch, replace));

		assertEquals(1, source.getSubBoxes().size());
		assertEquals(8, odId(source));
		// The pitch value of 2 written into field 4 of node 3 is read back through timescaleBox.
		assertEquals(2f, source.timescaleBox.getValue(), 0f);
		DataRefBox now = (DataRefBox) children((GenericNode) scene.getRoot().getTarget()).elementAt(0);
		// The ObjectReference on node 2 puts a new entry in its place among the root's children.
		// The child at 0 is therefore no longer the registered node 2, and its source holds od:9.
		assertNotSame(scene.getNode(2), now);
		assertEquals(9, odId((TrackHeaderBox) now.dataBox.getTarget()));
	}

	@Test
	public void replacingOnePastTheLastValueAppendsIt() throws Exception {
		TrackHeaderBox source = playSound();

		// AudioSource.url (in 3) holds od:2; replacing at position 1 appends od:8
		run(scene, list, encode(ctx, reg, new MappedChannel(3, 3, new NameOperand(8), 1)));

		// A size of 2 with od:8 at position 1 shows that a position equal to the current length
		// appends instead of failing.
		assertEquals(2, source.getSubBoxes().size());
		assertEquals(8, ((Item) source.getSubBoxes().elementAt(1)).value.odId);
	}
}
