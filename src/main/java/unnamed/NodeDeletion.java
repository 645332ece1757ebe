/*
 * Deletes a node: initialize takes the node id from its IntFieldNode section, then process removes
 * that id from the frame.
 */
package unnamed;

/**
 * Executor for Delete Node (IntFieldNode).
 */
public class NodeDeletion extends DecoderFactory
{

    public NodeDeletion()
    {
    }

    public void process(Frame frame)
    {
        frame.deleteNode(nodeId);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        nodeId = ((IntFieldNode)section).value;
    }

    private int nodeId;
}
