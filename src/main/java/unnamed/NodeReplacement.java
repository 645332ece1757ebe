/*
 * Replaces a node by id: initialize reads the id and wraps the new node in a link built by
 * ObjectFactory, then process swaps it into the frame.
 */
package unnamed;

/**
 * Executor for Replace Node (ObjectReference).
 */
public class NodeReplacement extends DecoderFactory
{

    public NodeReplacement()
    {
    }

    public void process(Frame frame)
    {
        frame.replaceNode(nodeId, node);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        ObjectReference reference = (ObjectReference)section;
        nodeId = reference.index;
        node = ObjectFactory.createNode(reference.child);
    }

    private int nodeId;
    private Link node;
}
