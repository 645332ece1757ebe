/*
 * Passes 11 and a static four-slot defaults table to TreeNode.
 */
package unnamed;

public class ParamDefaults8 extends TreeNode {
	static private final Component[] defaults10 = new Component[]{
		null, new BooleanNode(0.0F, 0.0F, 0.0F), null, null
	};

	public ParamDefaults8(){
		super(11, defaults10);
	}
}
