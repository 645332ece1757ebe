package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * What Mp4File.addTrack builds a track from. Tables are flat int arrays (null for empty): the
 * sample-to-chunk table two ints a chunk (sample count, description from 1), the others one
 * int a sample (sync samples: their numbers from 1). dataReferences holds DataReference boxes,
 * chunkOffsets Long file offsets.
 */
public class TrackInfo {
	public int trackId, timeScale, language, quality, flags, type, handlerFlags;

	public long duration;

	public Date createdTime, modifiedTime;

	public String handlerName;

	public Vector dataReferences = new Vector(), chunkOffsets = new Vector();

	public int[] sampleToChunk, sampleDeltas, compositionOffsets, sampleSizes, syncSamples, sampleFlags, degradationPriority, paddingBits;

	public boolean hasCompositionOffsets, hasDegradationPriority, hasPaddingBits;
}
