package unnamed;

import java.io.IOException;

/**
 * The reverse of RelinkDecoder for an object descriptor access unit being written: each ES
 * descriptor in its object descriptor updates becomes an ES_ID_Ref, the index (from 1) of the
 * ES's track in the 'mpod' reference of the OD track.
 */
public class Scrambler {
	private final byte[] data;

	public Scrambler(byte[] bytes, int offset, int length) {
		data = new byte[length];
		System.arraycopy(bytes, offset, data, 0, length);
	}

	public byte[] scramble(int trackId, Mpeg4FileOutput document) throws IOException {
		try {
			FrameData frame = new FrameData(data, data.length);
			for (int i = 0; i < frame.getBoxCount(); i++) {
				if (!(frame.getBox(i) instanceof EntryListBox)) {
					continue;
				}
				EntryListBox update = (EntryListBox) frame.getBox(i);
				for (int j = 0; j < update.entryCount; j++) {
					Record od = update.getEntry(j);
					for (int k = 0; k < od.attributeCount(); k++) {
						Attribute es = od.getAttribute(k);
						if (!(es instanceof ValueEntryBox)) {
							int ref = reference(document, trackId, es.trackId) + 1;
							od.setAttribute(k, new ValueEntryBox(new BitStream(new byte[] { 2, (byte) (ref >> 8), (byte) ref })));
						}
					}
				}
			}
			return frame.toBytes();
		} catch (BoxParseException e) {
			throw new Mp4Exception(e.toString());
		}
	}

	/**
	 * The index of esTrack in the 'mpod' reference of trackId, added when missing.
	 */
	private static int reference(Mp4File document, int trackId, int esTrack) throws Mp4Exception {
		int type = -1;
		for (int i = 0; document.hasTrackReferences(trackId) && i < document.getTrackReferenceTypeCount(trackId); i++) {
			if (document.getTrackReferenceType(trackId, i).equals("mpod")) {
				type = i;
			}
		}
		if (type < 0) {
			type = document.addTrackReference(trackId, "mpod");
		}
		TrackIdListBox refs = document.getTrackBox(trackId).trackReferences.getReference(type);
		for (int i = 0; i < refs.count; i++) {
			if (refs.getTrackId(i) == esTrack) {
				return i;
			}
		}
		return document.addTrackReferenceTrack(trackId, type, esTrack);
	}
}
