/*
 * Passes 6, 2 and a static eight-slot defaults table, shared by all instances, to ContainerNode.
 */
package unnamed;

public class ParamDefaults5 extends ContainerNode {
	static private final Component[] defaults7 = new Component[]{
		null, null, null, new NullNode(""), new NullNode(""),
		 null, new IntProperty2(1),  null};

	public ParamDefaults5(){
		super(6, defaults7, 2);
	}
}
