/*
 * Passes 1 and a static seven-slot defaults table, whose last three slots are null, to TreeNode.
 */
package unnamed;

public class ParamDefaults1 extends TreeNode {
	static private final Component[] defaults3 = new Component[] {
		new BoolOperand(false),  new ByteNode(1.0F),
		new DoubleDefault(0.0),  new DoubleDefault(0.0), null, null,
		null
	};
	public ParamDefaults1(){
		super(1, defaults3);
	}
}
