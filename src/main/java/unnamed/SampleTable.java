package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * 'stbl': the sample descriptions and the tables that place each sample in time and in the file.
 */
public class SampleTable extends BoxContainer {
	public SampleDescriptionBox descriptions;

	public ChunkOffsetBox chunkOffsets;

	/** chunkInfo is the same box as sampleToChunk. */
	public SampleToChunkBox sampleToChunk, chunkInfo;

	public SampleSizeBox sampleSizes;

	public SampleDeltaBox deltas;

	public CompositionOffsetBox composition;

	public SyncSampleBox syncSamples;

	public SampleFlagsBox sampleFlags;

	public PaddingBitsBox padding;

	private ChunkSink sink;

	/** Chunk of each sample and file offset of each sample, built when first needed. */
	private int[] sampleChunks;

	private long[] sampleOffsets;

	/** While writing: where the last chunk ends and how many bytes it holds. */
	private long chunkEnd = -1, chunkBytes;

	public SampleTable() throws Mp4Exception {
		init(null, "stbl", null);
	}

	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof SampleDescriptionBox) {
			descriptions = (SampleDescriptionBox) box;
		} else if (box instanceof ChunkOffsetBox) {
			chunkOffsets = (ChunkOffsetBox) box;
		} else if (box instanceof SampleToChunkBox) {
			sampleToChunk = chunkInfo = (SampleToChunkBox) box;
		} else if (box instanceof SampleSizeBox) {
			sampleSizes = (SampleSizeBox) box;
		} else if (box instanceof CompositionOffsetBox) {
			composition = (CompositionOffsetBox) box;
		} else if (box instanceof SampleDeltaBox) {
			deltas = (SampleDeltaBox) box;
		} else if (box instanceof SyncSampleBox) {
			syncSamples = (SyncSampleBox) box;
		} else if (box instanceof SampleFlagsBox) {
			sampleFlags = (SampleFlagsBox) box;
		} else if (box instanceof PaddingBitsBox) {
			padding = (PaddingBitsBox) box;
		}
		sampleOffsets = null;
	}

	public void add(Box box) throws Mp4Exception {
		onBox(box);
		addBox(box);
		box.attach(this, box.getOffset(), box.getLength());
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		if (sampleToChunk != null && chunkOffsets != null) {
			sampleToChunk.expand(chunkOffsets.entries.size());
		}
		return n;
	}

	public void setDescriptions(SampleDescriptionBox box) throws Mp4Exception {
		add(box);
	}

	public void setChunkOffsets(ChunkOffsetBox box) throws Mp4Exception {
		add(box);
	}

	public void setSampleToChunk(SampleToChunkBox box) throws Mp4Exception {
		add(box);
	}

	public void setDeltas(SampleDeltaBox box) throws Mp4Exception {
		add(box);
	}

	public void setComposition(CompositionOffsetBox box) throws Mp4Exception {
		add(box);
	}

	public void setSizes(SampleSizeBox box) throws Mp4Exception {
		add(box);
	}

	public void setSync(SyncSampleBox box) throws Mp4Exception {
		add(box);
	}

	public void setFlags(SampleFlagsBox box) throws Mp4Exception {
		add(box);
	}

	public void setPadding(PaddingBitsBox box) throws Mp4Exception {
		add(box);
	}

	public void setSink(ChunkSink sink) {
		this.sink = sink;
	}

	public boolean hasChunkOffsets() {
		return chunkOffsets != null;
	}

	public boolean hasCompositionOffsets() {
		return composition != null;
	}

	public boolean hasSyncSampleTable() {
		return syncSamples != null;
	}

	private void buildIndex() {
		int samples = sampleSizes.count;
		sampleChunks = new int[samples];
		sampleOffsets = new long[samples];
		int sample = 0;
		for (int chunk = 0; chunk < sampleToChunk.count && sample < samples; chunk++) {
			long offset = ((Long) chunkOffsets.entries.elementAt(chunk)).longValue();
			for (int i = sampleToChunk.getChunkSampleCount(chunk); i > 0 && sample < samples; i--, sample++) {
				sampleChunks[sample] = chunk;
				sampleOffsets[sample] = offset;
				offset += sampleSizes.get(sample, 0);
			}
		}
	}

	/**
	 * The sample description (from 0) of sample n (from 0).
	 */
	public int getDescriptionIndex(int n) {
		if (sampleOffsets == null) {
			buildIndex();
		}
		return sampleToChunk.get(sampleChunks[n], 1) - 1;
	}

	public long getSampleOffset(int n) {
		if (sampleOffsets == null) {
			buildIndex();
		}
		return sampleOffsets[n];
	}

	public boolean isKeyFrame(int n) {
		return syncSamples == null || syncSamples.isSync(n);
	}

	/**
	 * Adds a sample of size bytes at file offset offset. It joins the last chunk when sameChunk
	 * allows it, it follows that chunk in the file with the same description, and the chunk stays
	 * within the sink's buffer size; else it starts a chunk. base, the start of the media data, is
	 * not needed here.
	 */
	public void addSample(int description, int delta, int size, int compositionOffset, long offset, boolean sameChunk, long base, boolean sync, short priority, boolean hasPadding, int paddingBits) {
		int samples = sampleSizes.add(size) + 1;
		deltas.add(delta);
		if (composition != null) {
			composition.add(compositionOffset);
		}
		if (syncSamples != null && sync) {
			syncSamples.add(samples);
		}
		if (sampleFlags != null) {
			sampleFlags.add(priority);
		}
		if (padding != null) {
			padding.add(hasPadding ? paddingBits : 0);
		}
		int last = sampleToChunk.count - 1;
		if (sameChunk && last >= 0 && offset == chunkEnd && sampleToChunk.get(last, 1) == description + 1
				&& (sink == null || chunkBytes + size <= sink.bufferSize)) {
			sampleToChunk.put(last, 0, sampleToChunk.get(last, 0) + 1);
		} else {
			chunkOffsets.add(offset);
			sampleToChunk.add(1, description + 1);
			chunkBytes = 0;
		}
		chunkEnd = offset + size;
		chunkBytes += size;
		sampleOffsets = null;
	}
}
