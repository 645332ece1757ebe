package unnamed;

/**
 * Executor for Insert Node (NodeReplaceCommand): the node goes into the children of its parent.
 */
public class NodeInsertion extends DecoderFactory
{

    public NodeInsertion()
    {
    }

    public void process(Frame frame)
    {
        frame.insertNode(parentId, mode, position, node);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        NodeReplaceCommand command = (NodeReplaceCommand)section;
        parentId = command.nodeId;
        mode = command.selectorType;
        position = command.selectorValue;
        node = ObjectFactory.createNode(command.node);
    }

    private int parentId;
    private int mode;
    private int position;
    private Link node;
}
