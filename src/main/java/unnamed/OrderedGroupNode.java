/*
 * Container node of type code 64 whose children go in slot 2 and whose four slot defaults are all
 * null; readNode builds it through the no-argument constructor.
 */
package unnamed;

import java.util.Hashtable;

public class OrderedGroupNode extends ContainerNode
{
    private static final Component[] emptySlots = new Component[] {
            null, null, null, null,
    };

    public OrderedGroupNode()
    {
        super(64, emptySlots, 2);
    }

    public OrderedGroupNode(int index, StreamContext context, Hashtable registry)
    {
        super(64, emptySlots, 2, index, context, registry);
    }
}
