package unnamed;

/**
 * Scene node coding tables (version 1) for the node types that have classes here.
 * <p>
 * A node type is its place in the version 1 node list (0 Anchor ... 82 Sound2D). A node data type
 * (NDT) is its place in the alphabetical list of the 31 version 1 NDTs (0 SF2DNode, 1 SF3DNode, 2
 * SFAppearanceNode, 3 SFAudioNode, 18 SFGeometryNode, 20 SFMaterialNode, 25 SFTextureNode, 26
 * SFTextureTransformNode, 27 SFTopNode, 30 SFWorldNode). In an NDT a node is coded by its local
 * id; 0 is kept for the next version.
 * <p>
 * Field type codes, as ElementNode.readChild reads them: 0 SFBool, 1 SFRotation, 2 SFColor, 3
 * SFURL, 4 SFVec3f, 5 SFInt32, 6 SFTime, 7 SFFloat, 8 SFNode, 9 SFImage, 10 SFScript (not read),
 * 11 SFDouble, 12 SFCommandBuffer, 13 SFScript as text, 14 SFString, 15 SFVec2f. A field is
 * numbered among the fields of its mode: 0 DEF (field and exposedField), 1 IN (eventIn and
 * exposedField), 2 OUT (eventOut and exposedField).
 */
public class BitMath {
	private static final int NODE_TYPES = 100;
	private static final int NDT_COUNT = 31;

	/** Field category (F field, E exposedField, I eventIn, O eventOut) of each node's fields. */
	private static final char[][] category = new char[NODE_TYPES][];
	private static final int[][] fieldType = new int[NODE_TYPES][];
	private static final boolean[][] multiple = new boolean[NODE_TYPES][];
	private static final int[][] fieldNdt = new int[NODE_TYPES][];

	/** Bits of a local id in each NDT, and the local id of each node type in each NDT. */
	private static final int[] ndtBits = new int[NDT_COUNT];
	private static final int[][] localId = new int[NDT_COUNT][];

	static {
		// Each field: category, '*' for a multiple field, type code, ':' and NDT for node fields.
		node(0, "I*8:1 I*8:1 E*8:1 E14 E*14 E*3 I0");            // Anchor
		node(1, "E0 E7 E6 E6 E*3 O6 O0");                        // AnimationStream
		node(2, "E8:20 E8:25 E8:26");                            // Appearance
		node(3, "E0 E7 E6 E6 E*8:3 F5 F*5 E7 O6 O0");            // AudioBuffer
		node(4, "E14 E0 E7 E6 E6 E*3 O6 O0");                    // AudioClip
		node(5, "I*8:3 I*8:3 E*8:3 E6 F5 F*5");                  // AudioDelay
		node(6, "I*8:3 I*8:3 E*8:3 E14 E14 E*7 F5 F*5");         // AudioFX
		node(7, "I*8:3 I*8:3 E*8:3 E5 E*7 F5 F*5");              // AudioMix
		node(8, "I*8:3 I*8:3 E*8:3 E*3 E7 E7 E6 E6 F5 F*5");     // AudioSource
		node(9, "I*8:3 I*8:3 E*8:3 E*5 F5 F*5");                 // AudioSwitch
		node(11, "I0 E2 E*3 O0");                                // Background2D
		node(13, "E15");                                         // Bitmap
		node(15, "E7");                                          // Circle
		node(46, "E*3 F0 F0");                                   // ImageTexture
		node(60, "E0 E7 E6 E6 E*3 F0 F0 O6 O0");                 // MovieTexture
		node(64, "I*8:1 I*8:1 E*8:1 E*7");                       // OrderedGroup
		node(80, "E8:2 E8:18");                                  // Shape
		node(82, "E7 E15 E8:3 F0");                              // Sound2D
		node(92, "E0 O4 O4 O15 O0 O0 O6");                       // TouchSensor
		node(95, "I0 I2 I*2 I7 I*7 I5 I*5 I1 I*1 I14 I*14 I6 I15 I*15 I4 I*4 O0 O2 O*2 O7 O*7 O5 O*5 O1 O*1 O14 O*14 O6 O15 O*15 O4 O*4 E7 E7 E7 E7 E7 E7 E7 E7 E0"); // Valuator

		// NDT, bits, then node type and local id pairs
		ndt(1, 6, new int[] { 0, 1, 1, 2, 11, 4, 64, 26, 80, 38, 82, 40 });
		ndt(2, 1, new int[] { 2, 1 });
		ndt(3, 3, new int[] { 3, 1, 4, 2, 5, 3, 6, 4, 7, 5, 8, 6, 9, 7 });
		ndt(18, 5, new int[] { 13, 1, 15, 3 });
		ndt(20, 2, new int[0]);
		ndt(25, 3, new int[] { 46, 3, 60, 4 });
		ndt(26, 1, new int[0]);
		ndt(27, 3, new int[] { 64, 4 });
		final int[] world = new int[2 * NODE_TYPES];
		int n = 0;
		for ( int type = 0; type < NODE_TYPES; type++ ) {
			if ( category[type] != null ) {
				world[n++] = type;
				world[n++] = type + 1;
			}
		}
		final int[] worldIds = new int[n];
		System.arraycopy(world, 0, worldIds, 0, n);
		ndt(30, 7, worldIds);
	}

	private static void node( final int type, final String spec ) {
		final String[] fields = spec.split(" ");
		category[type] = new char[fields.length];
		fieldType[type] = new int[fields.length];
		multiple[type] = new boolean[fields.length];
		fieldNdt[type] = new int[fields.length];
		for ( int i = 0; i < fields.length; i++ ) {
			String f = fields[i];
			category[type][i] = f.charAt(0);
			multiple[type][i] = f.charAt(1) == '*';
			f = f.substring(multiple[type][i] ? 2 : 1);
			final int colon = f.indexOf(':');
			fieldType[type][i] = Integer.parseInt(colon < 0 ? f : f.substring(0, colon));
			fieldNdt[type][i] = colon < 0 ? -1 : Integer.parseInt(f.substring(colon + 1));
		}
	}

	private static void ndt( final int ndt, final int bits, final int[] pairs ) {
		ndtBits[ndt] = bits;
		localId[ndt] = new int[NODE_TYPES];
		java.util.Arrays.fill(localId[ndt], -1);
		for ( int i = 0; i < pairs.length; i += 2 ) {
			localId[ndt][pairs[i]] = pairs[i + 1];
		}
	}

	/** True when a field of this category has an id in the mode. */
	private static boolean inMode( final char c, final int mode ) {
		switch ( mode ) {
			case 0:
				return c == 'F' || c == 'E';
			case 1:
				return c == 'I' || c == 'E';
			default:
				return c == 'O' || c == 'E';
		}
	}

	/** NDT of a node field, or -1 for any other field. */
	public static int encodeValue( final int type, final int field ) {
		return fieldNdt[type][field];
	}

	/** Id of the field among the fields of the mode, or -1 when it has none there. */
	public static int encodeValueAt( final int type, final int field, final int mode ) {
		if ( !inMode(category[type][field], mode) ) {
			return -1;
		}
		int id = 0;
		for ( int i = 0; i < field; i++ ) {
			if ( inMode(category[type][i], mode) ) {
				id++;
			}
		}
		return id;
	}

	/** Field type code of the field. */
	public static int bitsOf( final int type, final int field ) {
		return fieldType[type][field];
	}

	/** Field index of the id in the mode, or -1. */
	public static int bitsOfIndex( final int type, final int id, final int mode ) {
		int n = 0;
		for ( int i = 0; i < category[type].length; i++ ) {
			if ( inMode(category[type][i], mode) && n++ == id ) {
				return i;
			}
		}
		return -1;
	}

	/** Bits of a field id in the mode: enough for the count of fields there. */
	public static int shiftOf( final int type, final int mode ) {
		int count = 0;
		for ( int i = 0; i < category[type].length; i++ ) {
			if ( inMode(category[type][i], mode) ) {
				count++;
			}
		}
		return 32 - Integer.numberOfLeadingZeros(Math.max(count - 1, 0));
	}

	public static int maxSlots( final int type ) {
		return category[type].length;
	}

	/** True for a single-valued field, false for a multiple one. */
	public static boolean isComposite( final int type, final int field ) {
		return !multiple[type][field];
	}

	/** Local id of the node type in the NDT, or -1. */
	public static int limitOf( final int ndt, final int type ) {
		return localId[ndt] == null ? -1 : localId[ndt][type];
	}

	/** Node type of the local id in the NDT of the version, or -1. */
	public static int maskOf( final int version, final int ndt, final int id ) {
		for ( int type = 0; localId[ndt] != null && type < NODE_TYPES; type++ ) {
			if ( localId[ndt][type] == id ) {
				return type;
			}
		}
		return -1;
	}

	/** Bits of a local id in the NDT of the version. */
	public static int valueOf( final int version, final int ndt ) {
		return ndtBits[ndt];
	}

	/** Number of node types listed in the NDT of the version. */
	public static int rangeOf( final int version, final int ndt ) {
		int count = 0;
		for ( int type = 0; localId[ndt] != null && type < NODE_TYPES; type++ ) {
			if ( localId[ndt][type] != -1 ) {
				count++;
			}
		}
		return count;
	}

	/** Number of NDTs of the version. */
	public static int slotsOf( final int version ) {
		return NDT_COUNT;
	}

	/** First node type past the version. */
	public static int kindOf( final int version ) {
		return NODE_TYPES;
	}

	/** Number of versions in the tables. */
	public static int maxDepth() {
		return 1;
	}
}
