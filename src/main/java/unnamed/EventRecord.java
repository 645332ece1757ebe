/*
 * Builds a container record with a ten-slot default array and the extra argument 2. The channel
 * constructor puts a one-item ArrayData holding an inline NameOperand into slot 3.
 */
package unnamed;

/**
 * Record of type 8
 */
public class EventRecord extends ContainerNode {
	/**
	 * Default array
	 */
	private static final Component[] DEFAULTS = { null, null, null, null, new ByteNode(1.0f), new ByteNode(1.0f), new DoubleDefault(0.0), new DoubleDefault(0.0), new IntProperty2(1), null };

	/**
	 * Default constructor
	 */
	public EventRecord() {
		super(8, DEFAULTS, 2);
	}

	/**
	 * Constructor
	 */
	public EventRecord( final int channel ) {
		super(8, DEFAULTS, 2);
		NameOperand op = new NameOperand(channel);
		ArrayData channels = new ArrayData(op);
		slots[3] = channels;
	}
}
