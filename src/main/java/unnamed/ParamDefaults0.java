/*
 * Passes 0, 2 and a static seven-slot defaults table to ContainerNode.
 */
package unnamed;

public class ParamDefaults0 extends ContainerNode {
	static private final Component[] defaults2 = new Component[] {
		null, null, null, new NullNode(""),  null,
		null, null
	};
	public ParamDefaults0(){
		super(0, defaults2, 2);
	}
}
