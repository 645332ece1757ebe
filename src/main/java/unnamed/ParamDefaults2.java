/*
 * Passes 3, 4 and a static ten-slot defaults table, shared by every instance, to ContainerNode's
 * constructor.
 */
package unnamed;

public class ParamDefaults2 extends ContainerNode {
	static private final Component[] defaults4 = new Component[] {
		new BoolOperand(false),  new ByteNode(1.0F),
		new DoubleDefault(0.0),  new DoubleDefault(0.0),  null,
		new IntProperty2(1), null,
               new ByteNode(0.0F), null, null};
	
	public ParamDefaults2(){
		super(3, defaults4, 4);
	}
}
