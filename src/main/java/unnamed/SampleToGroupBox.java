/*
 * initialize takes the block and index from a BlockReference section. process then writes that
 * index, together with the block's two codebook references and values, as one entry.
 */
package unnamed;

public class SampleToGroupBox extends DecoderFactory
{

    public SampleToGroupBox()
    {
    }

    public void process(Frame sink)
    {
        sink.writeEntry(count, sample.codebookRef, sample.value1, sample.codebookRef2, sample.value2);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        BlockReference blockreference = (BlockReference)section;
        sample = blockreference.block;
        count = blockreference.index;
    }

    private Submap sample;
    private int count;
}
