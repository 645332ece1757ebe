package unnamed;

import java.util.Hashtable;

public class dk extends ContainerNode
{
    private static final Component[] emptySlots = new Component[] {
            null, null, null, null,
    };

    public dk()
    {
        // Type code 64 with four empty default slots. Attached children go into slot 2.
        super(64, emptySlots, 2);
    }

    public dk(int index, StreamContext context, Hashtable registry)
    {
        super(64, emptySlots, 2, index, context, registry);
    }
}
