/*
 * Section that writes a block index in context.blockIndexBits bits followed by a Submap body.
 * readBody builds the Submap from the index it read, so writing and reading must keep this field
 * order.
 */
package unnamed;

import java.util.Hashtable;

/**
 * BlockReference Section
 */
public class BlockReference extends Section {
	public int index;
	public Submap block;

	public BlockReference() {
		super(2, 3);
	}

	public void writeBody(BitStream stream, StreamContext context, Hashtable table) {
		stream.writeBitsValue(index, context.blockIndexBits);
		block.writeBody(stream, context, table);
	}

	public void readBody(BitStream stream, StreamContext context, Hashtable table)
			throws MissingCodebookException {
		index = stream.readBits(context.blockIndexBits);
		block = new Submap(0, 0, 0, 0, index);
		block.read(stream, context, table);
	}
}
