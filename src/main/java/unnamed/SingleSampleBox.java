/*
 * Writes one Submap to a Frame. When its present flag is set, its index goes to writeIndexed;
 * otherwise writeDirect receives only the references and values. The sample comes from the
 * constructor or from the CompositeField payload in initialize.
 */
package unnamed;

public class SingleSampleBox extends DecoderFactory
{

    public SingleSampleBox()
    {
    }

    public SingleSampleBox(Submap submap)
    {
        sample = submap;
    }

    public void process(Frame sink)
    {
        if(sample.present)
            sink.writeIndexed(sample.codebookRef, sample.value1, sample.codebookRef2, sample.value2, sample.index);
        else
            sink.writeDirect(sample.codebookRef, sample.value1, sample.codebookRef2, sample.value2);
    }

    public void initialize(Section section, long l)
    {
        super.initialize(section, l);
        sample = ((CompositeField)section).payload;
    }

    private Submap sample;
}
