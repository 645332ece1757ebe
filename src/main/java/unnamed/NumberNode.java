package unnamed;

/**
 * ImageTexture node (type 46): url, repeatS, repeatT.
 */
public class NumberNode extends TreeNode {
	private static final Component[] DEFAULTS = { null, new BoolOperand(true), new BoolOperand(true) };

	public NumberNode() {
		super(46, DEFAULTS);
	}

	/**
	 * The url names the object descriptor of the image stream.
	 */
	public NumberNode( final int channel ) {
		super(46, DEFAULTS);
		slots[0] = new ArrayData(new NameOperand(channel));
	}
}
