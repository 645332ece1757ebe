/*
 * Passes 4 and a static eight-slot defaults table, whose last three slots are null, to TreeNode.
 */
package unnamed;

public class ParamDefaults3 extends TreeNode {
	static private final Component[] defaults5 =  
	new Component[] {
	  new NullNode(""), new BoolOperand(false), new ByteNode(1.0F),
	  new DoubleDefault(0.0),  new DoubleDefault(0.0), null, null,
	  null};

	public ParamDefaults3(){
		super(4, defaults5);
	}
}
