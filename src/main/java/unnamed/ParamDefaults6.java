/*
 * Passes 7, 2 and a static seven-slot defaults table to ContainerNode.
 */
package unnamed;

public class ParamDefaults6 extends ContainerNode {
	static private final Component[] defaults8 = new Component[]{
		null, null, null, new IntProperty2(1), null,
		new IntProperty2(1),  null
	};

	public ParamDefaults6(){
		super(7, defaults8, 2);
	}
}
