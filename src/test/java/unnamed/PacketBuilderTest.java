package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * The packet scheduler on the box tree of an MP4 file written by the tool.
 */
public class PacketBuilderTest extends ToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Samples of later chunks take their own durations, not those of the first samples. */
	@Test
	public void sampleTimesRunOnAcrossChunks() throws Exception {
		String mp4 = new File(folder.getRoot(), "video.mp4").getPath();
		assertEquals(ValleNor.OK, run("src/test/resources/media/tiny.m4v", "-o", mp4));
		Mp4File file = new Mp4File(mp4);
		TrackBox video = file.getTrackBox(file.getNextTrack(0));
		SampleTable table = video.media.info.sampleTable;
		// Two chunks of 5 samples; sample i lasts i + 1 units.
		table.chunkOffsets.add(table.getSampleOffset(5));
		table.sampleToChunk.setValues(new int[] { 5, 1, 5, 1 }, 0);
		for (int i = 0; i < 10; i++)
			table.deltas.setDelta(i, i + 1);

		StreamInfo2 streams = new StreamInfo2(1);
		streams.entryCount = 1;
		streams.tracks = new TrackBox[] { video };
		streams.scratch.timeScale = video.media.mediaHeader.timeScale;
		Packet2[] packets = new Packet2[20];
		assertEquals(0, new PacketBuilder(false, 0).addChunkPackets(0, 0, streams, packets, 1500, 12, new int[] { 0, -1, -1 }));
		assertEquals(11, streams.mappingCount);
		for (int i = 0, time = 0; i < 10; time += ++i)
			assertEquals("sample " + i, time, packets[1 + i].startTime);
	}
}
