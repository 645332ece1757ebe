/*
 * Round-trips MPEG-4 object descriptors through their byte form. Streams built in code are wrapped
 * in an ExtendedRecord or Attribute, written with toBytes, parsed back, and compared field by
 * field; hand-written units are parsed with FrameData. Each case then writes again and must
 * reproduce the exact input bytes, so both parsing and writing are checked.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DescriptorTest {

    /**
     * Config bytes and the three numbers after the stream type depend on esId, so two streams
     * built here never share those values; the byte cast wraps, so esId 102 with i=30 gives 312,
     * stored as 56.
     */
    private static Attribute stream(int esId, int objectType, int streamType, int configLength, HandlerInfo sl, int ocrId) {
        byte[] config = new byte[configLength];
        for (int i = 0; i < configLength; i++) {
            config[i] = (byte)(i * 7 + esId);
        }
        SampleDescription dcd = new SampleDescription(objectType, streamType, 6000 + esId, 128000L + esId, 64000L, new RawBox(config, 0, configLength));
        return new Attribute(esId, dcd, sl, ocrId);
    }

    /**
     * Compares every field that the writer emits, including the decoder config bytes and the
     * handler fields.
     */
    private static void assertSameStream(Attribute expected, Attribute actual) {
        assertEquals(expected.trackId, actual.trackId);
        assertEquals(expected.ocrId, actual.ocrId);
        assertEquals(expected.url, actual.url);
        assertEquals(expected.getObjectType(), actual.getObjectType());
        assertEquals(expected.getStreamType(), actual.getStreamType());
        assertEquals(expected.description.bufferSize, actual.description.bufferSize);
        assertEquals(expected.description.maxBitrate, actual.description.maxBitrate);
        assertEquals(expected.description.avgBitrate, actual.description.avgBitrate);
        assertArrayEquals(expected.description.decoderConfig.getData(), actual.description.decoderConfig.getData());
        assertEquals(expected.handler.predefined, actual.handler.predefined);
        assertEquals(expected.handler.flags, actual.handler.flags);
        assertEquals(expected.handler.timescale, actual.handler.timescale);
        assertEquals(expected.handler.timeStampLength, actual.handler.timeStampLength);
        assertEquals(expected.handler.auSeqNumLength, actual.handler.auSeqNumLength);
    }

    /** Two ES descriptors; the second one's decoder specific info needs a two-byte length. */
    @Test
    public void initialObjectDescriptorRoundTrips() throws Exception {
        // Every handler field gets a non-default value, so a reader that fell back to defaults
        // would fail the comparison.
        HandlerInfo custom = new HandlerInfo();
        custom.predefined = 0;
        custom.flags = 0x7C;
        custom.timescale = 90000;
        custom.timeStampLength = 32;
        custom.auSeqNumLength = 5;
        Attribute audio = stream(101, 64, 5, 2, new HandlerInfo(), 0);
        // The video's ocrId of 101 names the audio stream's esId.
        Attribute video = stream(102, 32, 4, 200, custom, 101);
        video.setUrl("data:x");
        ExtendedRecord iod = new ExtendedRecord(1, audio, video);
        byte[] bytes = iod.toBytes();
        // computeSize must agree with what toBytes writes, or length fields would disagree with
        // content.
        assertEquals(bytes.length, iod.computeSize());

        ExtendedRecord read = new ExtendedRecord(bytes);
        assertEquals(1, read.type);
        assertEquals(iod.sceneProfile, read.sceneProfile);
        assertEquals(2, read.attributeCount());
        assertSameStream(audio, read.getAttribute(0));
        assertSameStream(video, read.getAttribute(1));
        // Writing the parsed record again must give the same bytes as the first write.
        assertArrayEquals(bytes, read.toBytes());
    }

    /** Read back, an audio or visual config is of its type and still writes the bytes it was read from. */
    @Test
    public void decoderConfigsReadAsTheirTypeAndKeepTheirBytes() throws Exception {
        // AAC LC at 22050 Hz, two channels, with an SBR extension that AvcConfig does not read
        byte[] aac = { 0x13, (byte)0x90, 0x56, (byte)0xE5, (byte)0xA0 };
        byte[] video = Mp4FileTest.videoConfig();
        for (byte[] config : new byte[][] { aac, video }) {
            // The branch uses reference equality with aac, so each array picks its own object and
            // stream types.
            SampleDescription dcd = new SampleDescription(config == aac ? 0x40 : 0x20, config == aac ? 5 : 4, 100, 0, 0, new RawBox(config, 0, config.length));
            byte[] bytes = new Attribute(1, dcd, new HandlerInfo()).toBytes();
            // Parses the bytes back; the decoder config's class then depends on what the reader
            // found in them.
            Attribute read = new Attribute(bytes, bytes.length);
            if (config == aac) {
                // The cast itself is part of the check: a config read as another class throws
                // ClassCastException.
                assertEquals(22050, ((AvcConfig)read.description.decoderConfig).sampleRate);
            } else {
                assertEquals(1, ((Descriptor)read.description.decoderConfig).header.type);
            }
            // Even parts the reader does not interpret must be written back unchanged.
            assertArrayEquals(bytes, read.toBytes());
        }
    }

    /** An ObjectDescriptorUpdate with OD 5 holding an ES_ID_Ref to track reference 1. */
    @Test
    public void objectDescriptorUpdateWithEsIdRefRoundTrips() throws Exception {
        byte[] unit = { 0x01, 0x08, 0x01, 0x06, 0x01, 0x5F, 0x0F, 0x02, 0x00, 0x01 };
        // Parses the unit from its bytes; the length argument bounds how far parsing may read.
        FrameData frame = new FrameData(unit, unit.length);
        assertEquals(1, frame.getBoxCount());
        EntryListBox update = (EntryListBox)frame.getBox(0);
        assertEquals(1, update.entryCount);
        Record od = update.getEntry(0);
        assertEquals(5, od.type);
        assertEquals(1, od.attributeCount());
        // The single attribute is a ValueEntryBox whose value is checked.
        assertEquals(1, ((ValueEntryBox)od.getAttribute(0)).value);
        assertArrayEquals(unit, frame.toBytes());
    }

    /** An OD carrying OCI descriptors: language, short text and a creation date. */
    @Test
    public void ociDescriptorsRoundTrip() throws Exception {
        byte[] unit = { 0x01, 0x1D, 0x01, 0x1B, 0x00, 0x5F,
                0x43, 0x03, 'e', 'n', 'g',
                0x44, 0x0B, 'f', 'r', 'a', (byte)0x80, 0x03, 'a', 'b', 'c', 0x02, 'x', 'y',
                0x47, 0x05, 0x12, 0x34, 0x56, 0x78, (byte)0x9A };
        FrameData frame = new FrameData(unit, unit.length);
        Record od = ((EntryListBox)frame.getBox(0)).getEntry(0);
        assertEquals(1, od.type);
        // The OD holds no stream attributes; the other descriptors must still survive the
        // re-write.
        assertEquals(0, od.attributeCount());
        assertArrayEquals(unit, frame.toBytes());
    }

    /** An OD carrying the two table OCI descriptors (tags 70 and 72), one text entry each. */
    @Test
    public void tableDescriptorsRoundTrip() throws Exception {
        byte[] unit = { 0x01, 0x18, 0x01, 0x16, 0x00, 0x5F,
                0x46, 0x08, 0x01, 'e', 'n', 'g', (byte)0x80, 0x02, 'h', 'i',
                0x48, 0x08, 0x01, 'f', 'r', 'a', (byte)0x80, 0x02, 'o', 'k' };
        FrameData frame = new FrameData(unit, unit.length);
        // Only the byte-exact round trip is checked here.
        assertArrayEquals(unit, frame.toBytes());
    }

    /** A declared length beyond the end of the bytes is rejected. */
    @Test(expected = BoxParseException.class)
    public void descriptorCutShortIsRejected() throws Exception {
        byte[] bytes = new ExtendedRecord(1, stream(1, 64, 5, 2, new HandlerInfo(), 0), stream(2, 32, 4, 4, new HandlerInfo(), 0)).toBytes();
        // Dropping the last 3 bytes leaves length fields that claim more bytes than remain.
        byte[] cut = new byte[bytes.length - 3];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        // The test passes only if this constructor throws BoxParseException.
        new ExtendedRecord(cut);
    }
}
