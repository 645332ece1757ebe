/*
 * Passes 15 and a static one-entry defaults table to TreeNode.
 */
package unnamed;

public class ParamDefaults9 extends TreeNode {
	static private final Component[] defaults11 = new Component[]{
		new ByteNode(1.0F)
	};

	public ParamDefaults9(){
		super(15, defaults11);
	}
}
