/*
 * Decodes samples from one track and rewrites the references inside each one before returning it.
 * The sample bytes are parsed into boxes, every reference value in entry-list and child-table
 * boxes is mapped through the file's hint track references and replaced by the sample info it
 * points to, and the boxes are serialized into a new chunk. The constructor rejects any track
 * whose handler type differs from one fixed code.
 */
package unnamed;

import java.io.IOException;

public class RelinkDecoder extends BaseDecoder {
    
    public RelinkDecoder(final Mp4File document, final int index) throws IOException {
        super(document, index);
        if (document.getHandlerType(index) != 1868854125) {
            throw new Mp4Exception();
        }
    }
    
    public FileSampleData nextSample() throws IOException, Mp4Exception {
        try {
            FileSampleData frame = super.nextSample();
            if (frame == null) {
                return null;
            }
            FrameData frameData = new FrameData(frame.getData(), frame.width);
            int boxCount = frameData.getBoxCount();
            for (int boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
                AbstractBox box = frameData.getBox(boxIndex);
                relinkReferences(box);
            }
            byte[] bytes = frameData.toBytes();
            int length = bytes.length;
            // Timing and sync fields are carried over from the source sample; only the bytes and
            // their length change.
            return new DataChunk(bytes, length, frame.height, frame.horizontalDpi, frame.verticalDpi, frame.isSync());
        }
        catch (BoxParseException e) {
            // Parse failures surface as an Mp4Exception carrying the parse exception's text.
            throw new Mp4Exception(e.toString());
        }
    }
    
    /**
     * Box types other than these two pass through unchanged.
     */
    private void relinkReferences(final AbstractBox box) throws IOException, BoxParseException {
        if (box instanceof EntryListBox) {
            EntryListBox entryList = (EntryListBox)box;
            int count = entryList.entryCount;
            for (int entryIndex = 0; entryIndex < count; ++entryIndex) {
                Record record = entryList.getEntry(entryIndex);
                int valueCount = record.attributeCount();
                for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                    // Each attribute must be a ValueEntryBox, whose value is taken as a reference
                    // index; any other box fails the cast with ClassCastException.
                    int value = ((ValueEntryBox)record.getAttribute(valueIndex)).value;
                    int mapped = super.getFile().getHintReferencedTrack(super.getTrackIndex(), value);
                    record.setAttribute(valueIndex, super.getFile().readSampleInfo(mapped));
                }
            }
        }
        else if (box instanceof ChildTableBox) {
            ChildTableBox childTable = (ChildTableBox)box;
            int childCount = childTable.childCount;
            for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                int value = ((ValueEntryBox)childTable.getChild(childIndex)).value;
                int mapped = super.getFile().getHintReferencedTrack(super.getTrackIndex(), value);
                childTable.setChild(childIndex, super.getFile().readSampleInfo(mapped));
            }
        }
    }
    
    public void close() {
        super.close();
    }
}
