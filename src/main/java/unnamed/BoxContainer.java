/*
 * Parses and writes a tree of length-prefixed boxes, each headed by a 32-bit size and a four-byte
 * type. read() consumes a parent's body by calling readBox() repeatedly. readBox() decodes one
 * header and passes the body to readBoxBody(). readBoxBody() picks a Box subclass from the static
 * boxTypes table, builds it reflectively, lets it read itself and skips its unread bytes. read()
 * then appends each child to boxes in file order, and write() and size() later walk that same
 * list.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BoxContainer extends Box {
	/**
	 * Child boxes in the order they were read or added; write() emits them in this order and
	 * size() sums them.
	 */
	protected final Vector boxes = new Vector();
	
	/**
	 * Maps a lookup key to the Box subclass built for it. A key is a plain four-character type,
	 * "uuid:" plus the extended type, or a type followed by "-" and container types, such as "rtp
	 * -hnti". Filled once when the class loads and shared by every instance.
	 */
	private static final Hashtable boxTypes = new Hashtable();
	static {
		Object p = null;
		try { 
			p = DataReference.class;
			boxTypes.put("alis", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = ChunkOffsetBox.class;
			boxTypes.put("co64", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("cprt", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = CompositionOffsetBox.class;
			boxTypes.put("ctts", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackIdListBox.class;
			boxTypes.put("dpnd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = DataInformationBox.class;
			boxTypes.put("dinf", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = DataReferenceBox.class;
			boxTypes.put("dref", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = EditListBox.class;
			boxTypes.put("edts", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleTimeTable.class;
			boxTypes.put("elst", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = EsdBox.class;
			boxTypes.put("esds", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("free", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("ftyp", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaInfoHeader.class;
			boxTypes.put("hdlr", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackIdListBox.class;
			boxTypes.put("hint", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = BoxContainer.class;
			boxTypes.put("hnti", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = BoxContainer.class;
			boxTypes.put("hinf", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("maxr", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = HintMediaHeaderBox.class;
			boxTypes.put("hmhd", p);
		} catch(Exception e) {
			
		}

		try {
			p = FallbackBox.class;
			boxTypes.put("iodh", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = ObjectDescriptor.class;
			boxTypes.put("iods", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackIdListBox.class;
			boxTypes.put("ipir", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaDataBox.class;
			boxTypes.put("mdat", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaBox.class;
			boxTypes.put("mdia", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaHeaderBox.class;
			boxTypes.put("mdhd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaInformation.class;
			boxTypes.put("minf", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MovieBox.class;
			boxTypes.put("moov", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = AudioSampleEntry.class;
			boxTypes.put("mp4a", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MpegSampleEntry.class;
			boxTypes.put("mp4s", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = VisualSampleEntry.class;
			boxTypes.put("mp4v", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackIdListBox.class;
			boxTypes.put("mpod", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MovieHeader.class;
			boxTypes.put("mvhd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaTypeHeader.class;
			boxTypes.put("nmhd", p);
		} catch(Exception e) {
			
		}
		
		// A "rtp " box misses on its plain type, so readBoxBody() appends the enclosing
		// container's type: it becomes RtpSdpBox under hnti and ChunkOffsetMap under stsd.
		try {
			p = RtpSdpBox.class;
			boxTypes.put("rtp -hnti", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = ChunkOffsetMap.class;
			boxTypes.put("rtp -stsd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("sdp ", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("skip", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleTable.class;
			boxTypes.put("stbl", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = ChunkOffsetBox.class;
			boxTypes.put("stco", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleFlagsBox.class;
			boxTypes.put("stdp", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleToChunkBox.class;
			boxTypes.put("stsc", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleDescriptionBox.class;
			boxTypes.put("stsd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleSizeBox.class;
			boxTypes.put("stsz", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("stsh", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = MediaTypeHeader.class;
			boxTypes.put("smhd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SyncSampleBox.class;
			boxTypes.put("stss", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleDeltaBox.class;
			boxTypes.put("stts", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackIdListBox.class;
			boxTypes.put("sync", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackHeader.class;
			boxTypes.put("tkhd", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackBox.class;
			boxTypes.put("trak", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = TrackReferenceBox.class;
			boxTypes.put("tref", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleBox.class;
			boxTypes.put("udta", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = UrnDataEntry.class;
			boxTypes.put("urn ", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = SampleDataEntry.class;
			boxTypes.put("url ", p);
		} catch(Exception e) {
			
		}
		
		try {
			p = FallbackBox.class;
			boxTypes.put("uuid:AssemblyToolInfo", p);
		}
		catch(Exception e) {
			
		}
		
		try {
			p = MediaTypeHeader.class;
			boxTypes.put("vmhd", p);	
		}
		catch(Exception e) {
			
		}
	}

	public void addBox(Box box) {
		boxes.addElement(box);
	}
	
	public Box getBox(int index) {
		return (Box) boxes.elementAt(index);
	}
	
	public Enumeration boxEnumeration() {
		return boxes.elements();
	}
	
	public int boxCount() {
		return boxes.size();
	}

	/**
	 * A uuid box with extended bytes gets "uuid:" followed by those 16 bytes decoded with the
	 * platform default charset. Every other type, including a uuid box without extended bytes, is
	 * used unchanged.
	 */
	private static final String lookupKey(String boxType, byte[] uuid) {
		if(uuid != null && boxType.equals("uuid")) {
			return new StringBuffer().append(boxType).append(":").append(new String(uuid)).toString();
		}
		return boxType;
	}
	/**
	 * Called from readBoxBody() after a child has been read and its leftover bytes skipped, but
	 * before read() appends it to boxes; does nothing here.
	 */
	public void onBox(Box b) throws Mp4Exception {
		
	}	
	
	/**
	 * Compares the first four bytes with the first four characters. Both arguments need at least
	 * four elements, or an index exception is thrown.
	 */
	public static boolean typeMatches(byte[] bytes, String type) {
		return ((bytes[0] == type.charAt(0)) && (bytes[1] == type.charAt(1)) && (bytes[2] == type.charAt(2)) && (bytes[3] == type.charAt(3)));
	}
	/**
	 * Sum of the children's total sizes; this container's own header is not counted.
	 */
	public long size() {
		long t = 0; 
		for(Enumeration e = boxEnumeration(); e.hasMoreElements();) {
			 t += ((Box) e.nextElement()).getTotalSize();
		}
		return t;
	}
	
	//read in the contained boxes, return the consumed byte count
	public long read(DataInput di, long filePos, long cbParent) throws IOException, Mp4Exception {
		// Each child's full length is subtracted and added to filePos, so the next child learns
		// its absolute offset. Example: cbParent 24 with children of 8 and 16 ends at exactly 0
		// and returns 24; children of 8 and 20 leave -4 and throw. A readBox() result of 0, from
		// end of input at a header, also throws.
		long savedCB = cbParent;
		// Out-parameter: readBox() stores the parsed child in slot 0 and returns the byte count.
		Box[] toto = new Box[1];
		long cb = 0;
		while(cbParent > 0) {
			cb = readBox(di, filePos, toto);
			if(cb <= 0) {
				throw new Mp4Exception();
			}
			cbParent -= cb;
			filePos += cb;
			boxes.addElement(toto[0]);
		}
		//make sure not to read past the end of this box!
		if(cbParent < 0) {
			throw new Mp4Exception();
		}
		return savedCB;
	}
	
	
	/**
	 * reads a single box header and its body, returns the number of bytes consumed
	 */
	public long readBox(DataInput di,long filePos, Box[] toRet) throws IOException, Mp4Exception {
	      // Grows as header fields are read: 8 for size and type, plus 8 for a 64-bit size, plus
	      // 16 for a uuid extended type.
	      int boxHeaderSize = 0;
	      long longSize;    // 32 bits as unsigned int
	      byte[] name;      // 32 bits name, read in as raw bytes
	      name = new byte[4];
	      boxHeaderSize += 4;
	      try {
	    	  // The mask keeps the size unsigned, so 0xFFFFFFFF becomes 4294967295 rather than -1.
	    	  longSize = di.readInt() & 0x0ffffffffl;
		  } catch(EOFException e) {
			  return 0;
		  }
		if(longSize == 0) {
			throw new Mp4Exception();
		}
		boxHeaderSize += 4;
		di.readFully(name);
		// Size 1 means the real size is the 64-bit value after the type, counting the whole box.
		if(longSize == 1) {
			boxHeaderSize += 8;
			longSize = di.readLong();
		}
		byte[] uuid = null;
		if(typeMatches(name, "uuid")) {
			boxHeaderSize += 16;
			uuid = new byte[16];
			di.readFully(uuid);
		}
		// Rejects sizes too small to cover their own header, which would make the body length
		// negative.
		if(longSize < boxHeaderSize) {
			throw new Mp4Exception();
		}
		// Example: size 16 and type stco give header 8 and body 8 starting at filePos + 8.
		// readBoxBody() returns 8, so 16, the full box length, is returned.
		return readBoxBody(di, this, new String(name, "8859_1"), uuid, longSize - boxHeaderSize, filePos + boxHeaderSize, toRet) + boxHeaderSize;
	}
	
	/**
	 * Resolves the class by trying the key, then appending "-" and the type of this container,
	 * then of each ancestor, until a key matches or the walk reaches a MovieData. No match, or a
	 * failing newInstance(), yields a FallbackBox.
	 */
	public long readBoxBody(DataInput di, Box parentBox, String boxType, byte[] uuid, long cbRead, long filePos, Box[] toRet) throws IOException, Mp4Exception {
		String key = lookupKey(boxType, uuid);
		//walk up until we find a match
		Class p = null;
		Box curNode = this;
		while(((p = (Class) boxTypes.get(key)) == null) && (!((curNode instanceof MovieData))) ) {
			key = new StringBuffer().append(key).append("-").append(curNode.getType()).toString();
			curNode = curNode.getParent();
		}
		if(p == null) {
			toRet[0] = new FallbackBox();
		} else {
			try {
				toRet[0] = (Box) p.newInstance();			
			} catch(Exception e) {
				toRet[0] = new FallbackBox();
			}
		}
		// init() runs before read(), so the child knows its parent, type and uuid while reading.
		toRet[0].init(parentBox, boxType, uuid);
		long consumed = toRet[0].read(di, filePos, cbRead);
		if(consumed < cbRead) {
			di.skipBytes((int) (cbRead - consumed));
		}
		this.onBox(toRet[0]);
		// Returns the declared body length rather than the child's count, so callers advance by
		// the box size.
		return cbRead; //even though maybe not all was read
	}
	
	public String toString() {
		return new StringBuffer("Container ").append(boxes.toString()).toString();
	}
	
	/**
	 * write out this BoxContainer's header and contained boxes 
	 * @param rf
	 * @throws IOException
	 * @throws Mp4Exception
	 */
	
	public void write(RandomAccessFile rf) throws IOException, Mp4Exception {
		// Children follow the header in vector order, matching the order in which they were read
		// or added.
		writeHeader(rf);

		//write out the rest of this box
		for(Enumeration en = boxEnumeration(); en.hasMoreElements(); ) {
			Box toWrite = (Box) en.nextElement();
			toWrite.write(rf);
		}	
	}
	
}
