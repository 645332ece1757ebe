package unnamed;

/**
 * Told of each node of a traversal, once for each kind bit asked for (0x08 sound, 0x10 texture,
 * 0x20 and 0x100 media and time nodes, 0x40 transform group).
 */
public interface Visitor {
	void visit( Container node, int kind, int order, Context context, boolean enabled, Group relay );
}
