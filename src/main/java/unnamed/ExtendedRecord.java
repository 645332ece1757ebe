package unnamed;

/**
 * InitialObjectDescriptor (tag 2; MP4_IOD, tag 16, as held in the 'iods' box): an object
 * descriptor that also gives the profile and level each decoder must support.
 */
public class ExtendedRecord extends Record {
    public boolean inlineProfiles;
    public int odProfile;
    public int sceneProfile;
    public int audioProfile;
    public int visualProfile;
    public int graphicsProfile;

    /**
     * Profiles are set to 0xFE, "no profile specified".
     */
    public ExtendedRecord(int odId, Attribute first, Attribute second) {
        super(2, odId);
        this.attributes = new Attribute[] { first, second };
        this.odProfile = this.sceneProfile = this.audioProfile = this.visualProfile = this.graphicsProfile = 0xFE;
    }

    public ExtendedRecord(byte[] data) throws BoxParseException {
        super(data, data.length, data.length > 0 && data[0] == 16 ? 16 : 2);
    }

    protected void readHeader() throws BoxParseException {
        this.inlineProfiles = this.stream.readBoolean();
        this.stream.readBits(4);
    }

    /**
     * Without a URL the five profile levels come before the descriptors.
     */
    protected void readDescriptors() throws BoxParseException {
        if (this.url == null) {
            this.odProfile = this.stream.readBits(8);
            this.sceneProfile = this.stream.readBits(8);
            this.audioProfile = this.stream.readBits(8);
            this.visualProfile = this.stream.readBits(8);
            this.graphicsProfile = this.stream.readBits(8);
        }
        super.readDescriptors();
    }

    protected void writeHeader() {
        this.stream.writeBoolean(this.inlineProfiles);
        this.stream.writeBits(15, 4);
        if (this.url == null) {
            this.stream.writeBits(this.odProfile, 8);
            this.stream.writeBits(this.sceneProfile, 8);
            this.stream.writeBits(this.audioProfile, 8);
            this.stream.writeBits(this.visualProfile, 8);
            this.stream.writeBits(this.graphicsProfile, 8);
        }
    }

    protected int headerLength() {
        return this.url == null ? 7 : 2;
    }
}
