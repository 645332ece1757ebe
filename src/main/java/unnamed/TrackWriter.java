/*
 * Appends samples to one track of an output document and keeps that track's sample table and
 * decoder buffer size in step. The constructor walks from the track box down to the first sample
 * entry and its decoder description, caching each level. start or startWith installs a ChunkSink
 * on the sample table, and writeFrame or writeBuffer then adds samples one at a time. finish
 * records the largest sample size seen, closes the track and drops the document, after which
 * addData, writeFrame and writeBuffer throw; tracks matching one fixed handler type have every
 * sample passed through a Scrambler first.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TrackWriter {
    /**
     * Five width/height pairs, chosen by a 3-bit code from the first sample minus one.
     */
    private static final int[][] RESOLUTIONS = new int[5][2];
    private Mpeg4FileOutput document;
    public int index;
    private TrackBox trackBox;
    private MediaBox mediaContainer;
    private MediaHeaderBox mediaHeader;
    private MediaInformation mediaInfo;
    private SampleTable sampleTable;
    private Edit edit;
    private SampleBox sampleBox;
    private boolean scrambled;
    /**
     * Set in the constructor from a flag in the parsed decoder configuration, only for visual
     * entries of object type 32, and cleared after the first sample's resolution check.
     */
    private boolean resizeEnabled = false;
    private DataReferenceEntry sampleEntry;
    private Attribute attribute;
    private SampleDescription sampleDescription;
    /**
     * Starts at the declared buffer size and grows to the largest sample written; finish writes it
     * back only if it grew.
     */
    private int maxSampleSize;
    private ChunkSink chunkSink;
    private boolean hintEnabled;
    
    static {
        RESOLUTIONS[0][0] = 128;
        RESOLUTIONS[0][1] = 96;
        RESOLUTIONS[1][0] = 176;
        RESOLUTIONS[1][1] = 144;
        RESOLUTIONS[2][0] = 352;
        RESOLUTIONS[2][1] = 288;
        RESOLUTIONS[3][0] = 704;
        RESOLUTIONS[3][1] = 576;
        RESOLUTIONS[4][0] = 1408;
        RESOLUTIONS[4][1] = 1152;
    }
    
    public TrackWriter(final Mpeg4FileOutput document, final int index) throws Mp4Exception {
        try {
            this.document = document;
            this.index = index;
            this.trackBox = this.document.getTrackBox(this.index);
            this.mediaContainer = this.trackBox.media;
            this.mediaHeader = this.mediaContainer.mediaHeader;
            this.mediaInfo = this.mediaContainer.info;
            this.sampleTable = this.mediaInfo.sampleTable;
            this.edit = this.document.getEdit(this.index);
            this.scrambled = (mediaContainer.mediaInfoHeader.handlerType == 1868854125);
            this.sampleEntry = this.sampleTable.descriptions.getEntry(0);
            this.attribute = sampleEntry.getDecoderInfo();
            this.sampleDescription = attribute.description;
            this.maxSampleSize = sampleDescription.bufferSize;
            if (sampleEntry instanceof VisualSampleEntry && attribute.getObjectType() == 32) {
                byte[] config = sampleDescription.decoderConfig.getData();
                BitStream stream = new BitStream(config);
                Descriptor descriptor = new Descriptor();
                descriptor.parse(stream);
                resizeEnabled = descriptor.header.box.nested.isDefault;
            }
        } catch (Exception e) {
            throw new Mp4Exception(e.getMessage());
        }
    }
    
    public void addData(final String name, final byte[] data, final int length) throws Mp4Exception {
        if (document == null) {
            throw new Mp4Exception();
        }
        // The SampleBox is created and added to the track on first use; later calls append to the
        // same one.
        if (sampleBox == null) {
            sampleBox = new SampleBox();
            trackBox.addSampleBox(sampleBox);
        }
        sampleBox.append(name, data, length);
    }
    
    public void finish(final double duration) throws IOException {
        // Only a larger size causes the descriptor to be rewritten into the sample entry, so a
        // track whose samples all fit the declared size keeps its entry as it was.
        if (maxSampleSize > sampleDescription.bufferSize) {
            sampleDescription.bufferSize = maxSampleSize;
            try {
                sampleEntry.setDescriptor(attribute);
            } catch (BoxParseException e) {
                throw new IOException(e.getMessage());
            }
        }
        document.closeTrack(index, duration);
        // A null document marks the writer as finished; the write methods check it and throw.
        document = null;
    }
    
    public void setHeight(final int height) {
        trackBox.trackHeader.height = height;
    }
    
    /**
     * Checks that the first 22 bits hold 32, skips 13 bits and takes a 3-bit code; code c selects
     * RESOLUTIONS[c-1], so code 2 gives 176x144, while codes 0, 6 and 7 fall outside the table and
     * change nothing. resizeEnabled is cleared either way, so only the first sample is examined.
     */
    private void applyResolution(final byte[] config) {
        BitStream stream = new BitStream(config, 0, 5);
        if (stream.readBits(22) == 32) {
            stream.skipBits(13);
            int resIndex = stream.readBits(3);
            --resIndex;
            if (resIndex >= 0 && resIndex < TrackWriter.RESOLUTIONS.length) {
                trackBox.trackHeader.setDimensions(TrackWriter.RESOLUTIONS[resIndex][0], TrackWriter.RESOLUTIONS[resIndex][1]);
                ((VisualSampleEntry)sampleTable.descriptions.getEntry(0)).setSize(TrackWriter.RESOLUTIONS[resIndex][0], TrackWriter.RESOLUTIONS[resIndex][1]);
            }
        }
        resizeEnabled = false;
    }
    
    public void start(final int bufferSize, final byte[] config) throws Mp4Exception {
        startWith(bufferSize, config, false);
    }
    
    /**
     * hinted decides whether writeFrame also passes each sample's timestamp to the ChunkSink.
     */
    public void startWith(final int bufferSize, final byte[] config, final boolean hinted) throws Mp4Exception {
        chunkSink = new ChunkSink(bufferSize);
        hintEnabled = hinted;
        sampleTable.setSink(chunkSink);
    }
    
    /**
     * The first sample of the track sets the track duration, calls finishTrack only when that
     * duration is non-zero and runs the one-time resolution check; later samples update the last
     * duration instead. The duration is taken from the sample's horizontalDpi field.
     */
    public void writeFrame(final FileSampleData sample) throws IOException {
        if (document == null) {
            throw new IOException();
        }
        byte[] data = sample.getData();
        if (scrambled) {
            data = new Scrambler(data, 0, data.length).scramble(index, document);
        }
        double duration = sample.horizontalDpi;
        if (document.getTrackSampleCount(index) == 0) {
            document.setTrackDuration(index, duration);
            if (duration != 0.0) {
                document.finishTrack(index, duration);
            }
            if (resizeEnabled) {
                applyResolution(data);
            }
        }
        else {
            document.setLastDuration(index, duration, duration);
        }
        short dataRefIndex = sampleTable.descriptions.getEntry(0).getDataReferenceIndex();
        DataReference dataReference = mediaInfo.dataInfo.getDataRef().getReference(dataRefIndex);
        long size;
        // For a self-contained reference the edit measures the bytes and yields the value recorded
        // with the sample; for an external one the bytes are appended to the named file and the
        // recorded value is the file's length before the append, which is where this sample
        // starts.
        if (dataReference.isSelfContained()) {
            // The cast requires the document to be an Mp4File; its strict flag selects
            // measureStrict.
            if (((Mp4File)document).strict) {
                size = edit.measureStrict(data, data.length);
            }
            else {
                size = edit.measure(data, data.length);
            }
        }
        else {
            // Path bytes are decoded with the platform default charset; File.length returns 0 for
            // a file that does not exist yet, and append mode creates it.
            String path = new String(document.getDataReferenceBytes(dataReference));
            size = new File(path).length();
            FileOutputStream stream = new FileOutputStream(path, true);
            try {
                stream.write(data, 0, data.length);
            } finally {
                stream.close();
            }
        }
        sampleTable.addSample(0, 0, data.length, 0, size, true, edit.offset, sample.isSync(), (short)0, false, 0);
        if (hintEnabled) {
            chunkSink.add(sample.timestamp);
        }
        // Feeds the size check in finish.
        if (maxSampleSize < data.length) {
            maxSampleSize = data.length;
        }
    }
    
    /**
     * Follows the same path as writeFrame, but uses buffer.length rather than the array length,
     * passes buffer.time and buffer.flags to the sample table and never feeds the ChunkSink.
     */
    public void writeBuffer(final FrameBuffer buffer) throws IOException {
        if (document == null) {
            throw new IOException();
        }
        if (scrambled) {
            // Scrambling replaces buffer.data and buffer.length in place, so the caller's buffer
            // is changed too.
            buffer.data = new Scrambler(buffer.data, 0, buffer.length).scramble(index, document);
            buffer.length = buffer.data.length;
        }
        double duration = buffer.duration;
        if (document.getTrackSampleCount(index) == 0) {
            document.setTrackDuration(index, duration);
            if (duration != 0.0) {
                document.finishTrack(index, duration);
            }
            if (resizeEnabled) {
                applyResolution(buffer.data);
            }
        }
        else {
            document.setLastDuration(index, duration, duration);
        }
        short dataRefIndex = sampleTable.descriptions.getEntry(0).getDataReferenceIndex();
        DataReference dataReference = mediaInfo.dataInfo.getDataRef().getReference(dataRefIndex);
        long size;
        if (dataReference.isSelfContained()) {
            if (((Mp4File)document).strict) {
                size = edit.measureStrict(buffer.data, buffer.length);
            }
            else {
                size = edit.measure(buffer.data, buffer.length);
            }
        }
        else {
            String path = new String(document.getDataReferenceBytes(dataReference));
            size = new File(path).length();
            FileOutputStream stream = new FileOutputStream(path, true);
            try {
                stream.write(buffer.data, 0, buffer.length);
            } finally {
                stream.close();
            }
        }
        sampleTable.addSample(0, 0, buffer.length, 0, size, true, edit.offset, buffer.time, (short)buffer.flags, false, 0);
        if (maxSampleSize < buffer.length) {
            maxSampleSize = buffer.length;
        }
    }
}
