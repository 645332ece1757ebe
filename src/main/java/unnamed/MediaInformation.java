package unnamed;

/**
 * 'minf': media-specific header, data information and sample table. The kind of media is the
 * handler type of the enclosing 'mdia'.
 */
public class MediaInformation extends BoxContainer {
	public VersionFlags mediaHeader;

	public DataInformationBox dataInfo;

	public SampleTable sampleTable;

	public MediaInformation() throws Mp4Exception {
		init(null, "minf", null);
	}

	public void onBox(Box box) throws Mp4Exception {
		if (box instanceof DataInformationBox) {
			dataInfo = (DataInformationBox) box;
		} else if (box instanceof SampleTable) {
			sampleTable = (SampleTable) box;
		} else if (box instanceof VersionFlags) {
			mediaHeader = (VersionFlags) box;
		}
	}

	private void add(Box box) throws Mp4Exception {
		onBox(box);
		addBox(box);
		box.attach(this, box.getOffset(), box.getLength());
	}

	private int handlerType() {
		MediaBox media = (MediaBox) getParent();
		return media == null || media.mediaInfoHeader == null ? 0 : media.mediaInfoHeader.handlerType;
	}

	public boolean isTextMedia() {
		return handlerType() == 0x74657874; // 'text'
	}

	public boolean isVideoMedia() {
		return handlerType() == 0x76696465; // 'vide'
	}

	public boolean isAudioMedia() {
		return handlerType() == 0x736f756e; // 'soun'
	}

	/**
	 * A track built in memory also gets here the media header its handler type asks for.
	 */
	public void setDataInfo(DataInformationBox dataInfo) throws Mp4Exception {
		if (mediaHeader == null) {
			String type = isVideoMedia() ? "vmhd" : isAudioMedia() ? "smhd" : "nmhd";
			add(handlerType() == 0x68696e74 ? (Box) new HintMediaHeaderBox() : new MediaTypeHeader(type));
		}
		add(dataInfo);
	}

	/**
	 * A sample table built in memory gets its (empty) sample description box here.
	 */
	public void setSampleTable(SampleTable sampleTable) throws Mp4Exception {
		add(sampleTable);
		if (sampleTable.descriptions == null) {
			sampleTable.setDescriptions(new SampleDescriptionBox());
		}
	}

	public void addChunkOffsetMap(ChunkOffsetMap entry) throws Mp4Exception {
		sampleTable.descriptions.addEntry(entry);
	}

	public void addChunkEntry(SampleToChunkBox chunks) throws Mp4Exception {
		for (int i = 0; i < chunks.count; i++) {
			sampleTable.sampleToChunk.add(chunks.get(i, 0), chunks.get(i, 1));
		}
	}

	public void addSampleDependency(SampleDependencyBox dependency) throws Mp4Exception {
		sampleTable.add(dependency);
	}

	public void addAlternateGroup(AlternateGroupBox group) throws Mp4Exception {
		((TrackBox) getParent().getParent()).trackHeader.alternateGroup = group.group;
	}
}
