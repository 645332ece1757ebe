/*
 * initialize reads a SceneReplaceCommand section: it builds groupType from the root through
 * ObjectFactory and copies the header count and items. process writes groupType with the inherited
 * timestamp, then runs a SingleSampleBox on each of the first groupCount items in order.
 * initialize must therefore run before process.
 */
package unnamed;

public class SampleGroupListBox extends DecoderFactory
{

    public SampleGroupListBox()
    {
    }

    public void process(Frame sink)
    {
        sink.writeChild(groupType, timestamp);
        for(int i = 0; i < groupCount; i++)
            (new SingleSampleBox(groups[i])).process(sink);

    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        SceneReplaceCommand treeblock = (SceneReplaceCommand)section;
        groupType = ObjectFactory.createNode(treeblock.root);
        groupCount = treeblock.headerCount();
        groups = treeblock.headerItems();
    }

    private Link groupType;
    private int groupCount;
    private Submap groups[];
}
