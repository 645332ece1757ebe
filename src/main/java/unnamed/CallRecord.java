/*
 * Builds a record node with a nine-slot default array. The channel constructor puts a one-item
 * ArrayData holding an inline NameOperand for that channel into slot 4.
 */
package unnamed;

/**
 * Record of type 60
 */
public class CallRecord extends TreeNode {
	/**
	 * Default array
	 */
	private static final Component[] DEFAULTS = { new BoolOperand(false), new ByteNode(1.0f), new DoubleDefault(0.0), new DoubleDefault(0.0), null, new BoolOperand(true), new BoolOperand(true), null, null };

	/**
	 * Default constructor
	 */
	public CallRecord( ) {
		super(60, DEFAULTS);
	}

	/**
	 * Constructor
	 */
	public CallRecord( final int channel ) {
		super(60, DEFAULTS);
		NameOperand op = new NameOperand(channel);
		ArrayData channels = new ArrayData(op);
		slots[4] = channels;
	}
}
