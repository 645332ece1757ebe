/*
 * Reads and writes tag-length-value records over a BitStream: one tag byte, a length in 7-bit
 * groups, then a body that subclasses handle in readBody and writeBody. Reading checks the length
 * against the bytes left, fixes endOffset, runs readBody, then jumps to endOffset past anything
 * unread. Child records are found by peeking tags with readTag, which gives -1 once endOffset is
 * reached, and stepping back a byte when the tag does not fit. createElement maps tags to element
 * classes, and newArray maps tags to array types. Writing computes the body length first, so the
 * length prefix and the buffer size are known before the body is written.
 */
package unnamed;

import java.util.Vector;

public abstract class TaggedRecord
{
    /**
     * Byte count of the body alone, without the tag byte or the length prefix.
     */
    public int bodyLength;
    /**
     * Stream byte position where this record's body ends; readTag returns -1 there, which ends
     * child loops.
     */
    public int endOffset;
    public int kind;
    public BitStream stream;
    
    public TaggedRecord(final int kind) {
        this.kind = kind;
    }
    
    /**
     * The stream must be positioned just after the tag byte.
     */
    public TaggedRecord(final BitStream stream2, final int kind) throws BoxParseException {
        this.kind = kind;
        this.readFrom(stream2);
    }
    
    public TaggedRecord(final byte[] buffer, final int endOffset, final int kind) throws BoxParseException {
        this.stream = new BitStream(buffer);
        // Set before readTag because readTag compares the stream position with endOffset; readFrom
        // later replaces it with the body's end.
        this.endOffset = endOffset;
        this.kind = this.readTag();
        if (this.kind != kind) {
            throw new BoxParseException();
        }
        this.readFrom(this.stream);
    }
    
    public void readFrom(final BitStream stream) throws BoxParseException {
        this.stream = stream;
        this.bodyLength = this.readLength(this.stream);
        // Rejects a length larger than the remaining bytes, for example length 50 with 40 bytes
        // left.
        if (this.bodyLength > this.stream.buffer.length - this.stream.getBytePosition()) {
            throw new BoxParseException();
        }
        // A body starting at byte 3 with length 10 ends at 13.
        this.endOffset = this.stream.getBytePosition() + this.bodyLength;
        this.readBody();
        this.stream.resetPosition();
        // Skip whatever the body did not consume
        if (this.endOffset != this.stream.getBytePosition()) {
            this.stream.seekToByte(this.endOffset);
        }
    }
    
    /**
     * Reads consecutive children tagged n until another tag or endOffset. The check runs before
     * each child, so at most n3 children are kept and tag n appearing again after that throws.
     * Unknown tags produce null, which is dropped.
     */
    public Element2[] readRepeated(final int n, final int n2, final int n3) throws BoxParseException {
        final Vector vector = new Vector(8, 16);
        int tag;
        while ((tag = this.readTag()) == n) {
            if (vector.size() == n3) {
                throw new BoxParseException();
            }
            final Element2 element = this.createElement(n, this.stream);
            if (element != null) {
                vector.addElement(element);
            }
        }
        final int size2 = vector.size();
        if (tag != -1) {
            // Steps back over the non-matching tag so the next reader sees it; -1 consumed no
            // byte.
            this.stream.skipBytes(-1);
        }
        // If newArray has no type for n, this returns null and the collected elements are lost.
        final Element2[] array = this.newArray(n, size2);
        if (array != null) {
            vector.copyInto(array);
        }
        return array;
    }
    
    /**
     * Like readRepeated, but it accepts any tag listed in array and types the result by array[0],
     * so array must not be empty. Null children do not count toward the limit n.
     */
    public Element2[] readWhileIn(final int[] array, final int tag, final int n) throws BoxParseException {
        final Vector vector = new Vector(8, 16);
        final int length = array.length;
        while (true) {
            final int tag3 = this.readTag();
            if (!this.containsTag(tag3, array, length)) {
                if (tag3 != -1) {
                    this.stream.skipBytes(-1);
                }
                final int size = vector.size();
                final Element2[] array2 = this.newArray(array[0], size);
                if (array2 != null) {
                    vector.copyInto(array2);
                }
                return array2;
            }
            if (vector.size() == n) {
                throw new BoxParseException();
            }
            final Element2 element = this.createElement(tag3, this.stream);
            if (element == null) {
                continue;
            }
            vector.addElement(element);
        }
    }
    
    public abstract void readBody() throws BoxParseException;
    
    /**
     * Builds the element for a child tag, which reads its own length and body from bitStream; tags
     * 1 and 17 both give a Record.
     */
    private Element2 createElement(final int n, final BitStream bitStream) throws BoxParseException {
        switch (n) {
            case 64: {
                return new FileElement(bitStream);
            }
            case 65: {
                return new SoundElement(bitStream);
            }
            case 66: {
                return new SizedPayloadAtom(bitStream);
            }
            case 67: {
                return new FixedWidthAtom(bitStream);
            }
            case 69: {
                return new ProgramConfigAtom(bitStream);
            }
            case 68: {
                return new NamedEntryAtom(bitStream);
            }
            case 70: {
                return new TableBlock(bitStream);
            }
            case 71: {
                return new LongField(bitStream);
            }
            case 72: {
                return new TableBlockCopy(bitStream);
            }
            case 73: {
                return new LongFieldCopy(bitStream);
            }
            case 1:
            case 17: {
                return new Record(bitStream);
            }
            case 13: {
                return new RefElement(bitStream);
            }
            case 15: {
                return new ValueEntryBox(bitStream);
            }
            case 14: {
                return new ArrayElement(bitStream);
            }
            case 3: {
                return new Attribute(bitStream);
            }
            case 10: {
                return new MarkElement(bitStream);
            }
            case 4: {
                return new SampleDescription(bitStream);
            }
            case 11: {
                return new PairElement(bitStream);
            }
            case 6: {
                return new HandlerInfo(bitStream);
            }
            default: {
                // Unknown tag: skip its body
                bitStream.skipBytes(this.readLength(bitStream));
                return null;
            }
        }
    }
    
    /**
     * Reads one child only if the next tag is n, otherwise rewinds and returns null; an n that
     * createElement does not map also yields null after skipping.
     */
    public Element2 readOptional(final int n) throws BoxParseException {
        final int tag;
        if ((tag = this.readTag()) == n) {
            return this.createElement(n, this.stream);
        }
        if (tag != -1) {
            this.stream.skipBytes(-1);
        }
        return null;
    }
    
    /**
     * The new BitStream is sized exactly by computeSize, and writeTo stores it in this.stream,
     * whose buffer is returned.
     */
    public byte[] toBytes() {
        this.writeTo(new BitStream(this.computeSize()));
        return this.stream.buffer;
    }
    
    public void writeTo(final BitStream stream) {
        this.stream = stream;
        this.stream.resetBits();
        this.stream.writeBits(this.kind, 8);
        // Computed first because writeLength encodes it in the prefix.
        this.bodyLength = this.computeBodyLength();
        this.writeLength();
        this.writeBody();
    }
    
    public abstract void writeBody();
    
    // Length is stored in 7-bit groups, the leading bit marking that another group follows
    public int readLength(final BitStream bitStream) throws BoxParseException {
        // Groups come most significant first: bytes 0x81 0x05 give (1 << 7) + 5 = 133.
        boolean b = true;
        int n = 0;
        int groups = 0;
        while (b) {
            // More than four groups throws, which caps lengths at 28 bits.
            if (++groups > 4) {
                throw new BoxParseException();
            }
            b = bitStream.readBoolean();
            n = (n << 7) + bitStream.readBits(7);
        }
        return n;
    }
    
    public int readTag() throws BoxParseException {
        int n = -1;
        if (this.stream.getBytePosition() != this.endOffset) {
            n = this.stream.readBits(8);
        }
        return n;
    }
    
    /**
     * Splits bodyLength into 7-bit groups, least significant first, then writes them in reverse
     * with the flag set on all but the last. For 133 the groups are [5, 1], so it writes 1 with
     * the flag set and then 5 without it. Four slots hold lengths below 2^28.
     */
    private void writeLength() {
        final int[] array = new int[4];
        int n = 0;
        int bodyLength = this.bodyLength;
        do {
            array[n++] = (bodyLength & 0x7F);
            bodyLength >>= 7;
        } while (bodyLength != 0);
        for (int i = n - 1; i > 0; --i) {
            this.stream.writeBoolean(true);
            this.stream.writeBits(array[i], 7);
        }
        this.stream.writeBoolean(false);
        this.stream.writeBits(array[0], 7);
    }
    
    /**
     * Linear scan of the first n2 entries.
     */
    private boolean containsTag(final int n, final int[] array, final int n2) {
        for (int i = 0; i < n2; ++i) {
            if (array[i] == n) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * One tag byte plus the prefix plus the body; a body of 133 needs 2 prefix bytes, giving 136.
     * It also caches bodyLength, which lengthOfLength reads.
     */
    public int computeSize() {
        this.bodyLength = this.computeBodyLength();
        return this.lengthOfLength() + this.bodyLength + 1;
    }
    
    public abstract int computeBodyLength();
    
    /**
     * Counts 7-bit groups, at least one even for 0: 127 needs 1 and 128 needs 2.
     */
    public int lengthOfLength() {
        int n = 0;
        int bodyLength = this.bodyLength;
        do {
            ++n;
            bodyLength >>= 7;
        } while (bodyLength != 0);
        return n;
    }
    
    /**
     * Several tags share the Subrecord or Attribute types. Tags 2 and 5 have array types but no
     * createElement case, so reading them yields an empty array.
     */
    private Element2[] newArray(final int n, final int n2) {
        switch (n) {
            case 2: {
                return new ExtendedRecord[n2];
            }
            case 65: {
                return new Subrecord[n2];
            }
            case 66: {
                return new Subrecord[n2];
            }
            case 70: {
                return new Subrecord[n2];
            }
            case 71: {
                return new Subrecord[n2];
            }
            case 67: {
                return new Subrecord[n2];
            }
            case 68: {
                return new Subrecord[n2];
            }
            case 69: {
                return new Subrecord[n2];
            }
            case 73: {
                return new Subrecord[n2];
            }
            case 64: {
                return new Subrecord[n2];
            }
            case 72: {
                return new Subrecord[n2];
            }
            case 15: {
                return new Attribute[n2];
            }
            case 5: {
                return new RawBox[n2];
            }
            case 1: {
                return new Record[n2];
            }
            case 13: {
                return new RefElement[n2];
            }
            case 14: {
                return new Attribute[n2];
            }
            case 3: {
                return new Attribute[n2];
            }
            case 10: {
                return new MarkElement[n2];
            }
            case 4: {
                return new SampleDescription[n2];
            }
            case 11: {
                return new PairElement[n2];
            }
            case 6: {
                return new HandlerInfo[n2];
            }
            default: {
                return null;
            }
        }
    }
}
