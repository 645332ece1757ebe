/*
 * Passes 9, 2 and a static six-slot defaults table to ContainerNode.
 */
package unnamed;

public class ParamDefaults7 extends ContainerNode {
	static private final Component[] defaults9 = new Component[]{
		null, null, null, null, new IntProperty2(1), null
	};

	public ParamDefaults7(){
		super(9, defaults9, 2);
	}
}
