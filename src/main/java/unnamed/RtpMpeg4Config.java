/*
 * Holds the bit widths and stream settings that PacketHeader uses to lay out and size its headers.
 * A config is built either from a numeric type, through preset defaults in setDefaults and
 * setFields, or from the lower-cased format parameters of an SdpMediaDescription. writeParams
 * writes the values back as parameters and skips zero and null ones, which still round-trips
 * because missing keys read back as 0. payloadType maps a mode name to one of the type codes that
 * setDefaults handles.
 */
package unnamed;

import java.util.Hashtable;

public class RtpMpeg4Config {
    private RawBox source;
    public int frameSize;
    public int sampleRate;
    public int timescale;
    public int streamType;
    public int profileLevelId;
    public String mode;
    public int objectType;
    public int constantSize;
    public int headerPadding;
    public int sizeLength;
    public int indexLength;
    public int indexDeltaLength;
    public int ctsDeltaLength;
    public int dtsDeltaLength;
    public int randomAccessIndication;
    public int streamStateIndication;
    public int selectiveEncryptionUsed;
    public int initialIvSize;
    public int deltaIvSize;
    public int keyIndicatorLength;
    public int keyIndicatorPerAu;
    public int auxiliaryDataSizeLength;

    /**
     * The order matters: setDefaults fills mode and the header widths, and the encryption and
     * auxiliary widths are zeroed afterwards. This path leaves frameSize, sampleRate and timescale
     * at 0.
     */
    public RtpMpeg4Config(int type, RawBox rawBox) {
        this.source = rawBox;
        this.streamType = RtpPayloadTypes.getStreamType(type);
        this.objectType = RtpPayloadTypes.getObjectTypeIndication(type);
        this.profileLevelId = sizeForType(type, rawBox);
        setDefaults(type);
        this.selectiveEncryptionUsed = 0;
        this.deltaIvSize = 0;
        this.keyIndicatorLength = 0;
        this.keyIndicatorPerAu = 0;
        this.auxiliaryDataSizeLength = 0;
    }

    /**
     * A missing or non-numeric parameter becomes 0. Mode is required here: lookup returns null
     * when it is absent, and the equalsIgnoreCase call would then throw NullPointerException.
     */
    public RtpMpeg4Config(SdpMediaDescription sampleEntry) {
        Hashtable params = sampleEntry.formatParameters;
        this.streamType = lookupInt(params, "StreamType", 0);
        this.profileLevelId = lookupInt(params, "Profile-level-id", 0);
        this.mode = lookup(params, "Mode");
        this.objectType = lookupInt(params, "ObjectType", 0);
        this.constantSize = lookupInt(params, "ConstantSize", 0);
        // headerPadding is 0 when a constant size is given, and 16 otherwise.
        this.headerPadding = this.constantSize != 0 ? 0 : 16;
        this.sizeLength = lookupInt(params, "SizeLength", 0);
        this.indexLength = lookupInt(params, "IndexLength", 0);
        this.indexDeltaLength = lookupInt(params, "IndexDeltaLength", 0);
        this.ctsDeltaLength = lookupInt(params, "CTSDeltaLength", 0);
        this.dtsDeltaLength = lookupInt(params, "DTSDeltaLength", 0);
        this.randomAccessIndication = lookupInt(params, "RandomAccessIndication", 0);
        this.streamStateIndication = lookupInt(params, "StreamStateIndication", 0);
        this.selectiveEncryptionUsed = lookupInt(params, "SelectiveEncryptionUsed", 0);
        this.initialIvSize = lookupInt(params, "InitialIVSize", 0);
        this.deltaIvSize = lookupInt(params, "DeltaIVSize", 0);
        this.keyIndicatorLength = lookupInt(params, "KeyIndicatorLength", 0);
        this.keyIndicatorPerAu = lookupInt(params, "KeyIndicatorPerAU", 0);
        this.auxiliaryDataSizeLength = lookupInt(params, "AuxiliaryDataSizeLength", 0);
        byte[] configData = sampleEntry.getConfigData();
        // Only the two AAC modes parse the config bytes, which sets frameSize to 1024 and takes
        // sampleRate from them. Any other mode leaves both at 0 and source unset.
        if (this.mode.equalsIgnoreCase("AAC-hbr") || this.mode.equalsIgnoreCase("AAC-lbr")) {
            AvcConfig avcConfig = new AvcConfig();
            avcConfig.read(new BitStream(configData));
            this.source = avcConfig;
            this.frameSize = 1024;
            this.sampleRate = avcConfig.sampleRate;
        }
        // The timescale comes from the description's clock rate; it is the one field not taken
        // from the format parameters.
        this.timescale = sampleEntry.clockRate;
    }

    /**
     * Zero values are skipped, and the reading constructor defaults missing keys to 0, so nothing
     * is lost on the round trip.
     */
    private void putInt(SdpMediaDescription sampleEntry, String key, int value) {
        if (value != 0) {
            sampleEntry.setParameter(key, String.valueOf(value));
        }
    }

    /**
     * headerPadding is not written, because the reader derives it again from ConstantSize;
     * frameSize, sampleRate and timescale are not written either.
     */
    public void writeParams(SdpMediaDescription sampleEntry) {
        putInt(sampleEntry, "StreamType", this.streamType);
        putInt(sampleEntry, "Profile-level-id", this.profileLevelId);
        putString(sampleEntry, "Mode", this.mode);
        putInt(sampleEntry, "ConstantSize", this.constantSize);
        putInt(sampleEntry, "SizeLength", this.sizeLength);
        putInt(sampleEntry, "IndexLength", this.indexLength);
        putInt(sampleEntry, "IndexDeltaLength", this.indexDeltaLength);
        putInt(sampleEntry, "ObjectType", this.objectType);
        putInt(sampleEntry, "CTSDeltaLength", this.ctsDeltaLength);
        putInt(sampleEntry, "DTSDeltaLength", this.dtsDeltaLength);
        putInt(sampleEntry, "RandomAccessIndication", this.randomAccessIndication);
        putInt(sampleEntry, "StreamStateIndication", this.streamStateIndication);
        putInt(sampleEntry, "SelectiveEncryptionUsed", this.selectiveEncryptionUsed);
        putInt(sampleEntry, "InitialIVSize", this.initialIvSize);
        putInt(sampleEntry, "DeltaIVSize", this.deltaIvSize);
        putInt(sampleEntry, "KeyIndicatorLength", this.keyIndicatorLength);
        putInt(sampleEntry, "KeyIndicatorPerAU", this.keyIndicatorPerAu);
        putInt(sampleEntry, "AuxiliaryDataSizeLength", this.auxiliaryDataSizeLength);
    }

    private void putString(SdpMediaDescription sampleEntry, String key, String value) {
        if (value != null) {
            sampleEntry.setParameter(key, value);
        }
    }

    /**
     * The names are checked in this order through SdpGenerator.matches. The AAC and CELP names all
     * give 14, and a name that matches none gives -1.
     */
    public static final int payloadType(String name) {
        if (SdpGenerator.matches(name, "MP3")) {
            return 15;
        }
        if (SdpGenerator.matches(name, "mpeg4_video")) {
            return 13;
        }
        if (SdpGenerator.matches(name, "AAC-hbr")) {
            return 14;
        }
        if (SdpGenerator.matches(name, "AAC-lbr")) {
            return 14;
        }
        if (SdpGenerator.matches(name, "CELP-vbr")) {
            return 14;
        }
        return SdpGenerator.matches(name, "CELP-cbr") ? 14 : -1;
    }

    /**
     * A value that does not parse falls back to the default without any error, so "abc" gives 0.
     */
    private int lookupInt(Hashtable params, String key, int defaultValue) {
        String lookup = lookup(params, key);
        if (lookup != null) {
            try {
                return Integer.parseInt(lookup);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * The result is stored in profileLevelId. Type 7 takes profileLevelIndication when rawBox is a
     * Descriptor and 0 otherwise; types 8, 11 and 12 give fixed values, and any other type gives
     * 0.
     */
    private int sizeForType(int type, RawBox rawBox) {
        switch (type) {
            case 7:
                return rawBox instanceof Descriptor ? ((Descriptor) rawBox).profileLevelIndication : 0;
            case 8:
                return 15;
            case 11:
                return 257;
            case 12:
                return 254;
            default:
                return 0;
        }
    }

    // Parameter names are stored lower-cased.
    private String lookup(Hashtable params, String key) {
        // Lower-casing the key here lets callers pass names in their usual mixed case, such as
        // "SizeLength".
        return (String) params.get(key.toLowerCase());
    }

    private void setDefaults(int type) {
        // Types 2, 11, 12 and any unknown type get identical generic settings. Types 8 and 14
        // differ only in initialIvSize, 0 versus 32.
        switch (type) {
            case 2:
                setFields("generic", 0, 10, 0, 0, 0, 0, 0, 0);
                return;
            case 7:
                setFields("mpeg4_video", 0, 0, 0, 0, 0, 0, 0, 0);
                return;
            case 8:
                setFields("AAC-hbr", 0, 13, 3, 3, 0, 0, 0, 0);
                return;
            case 11:
                setFields("generic", 0, 10, 0, 0, 0, 0, 0, 0);
                return;
            case 12:
                setFields("generic", 0, 10, 0, 0, 0, 0, 0, 0);
                return;
            case 13:
                setFields("mpeg4_video", 0, 0, 0, 0, 0, 0, 0, 32);
                return;
            case 14:
                setFields("AAC-hbr", 0, 13, 3, 3, 0, 0, 0, 32);
                return;
            case 15:
                setFields("MP3", 0, 13, 3, 3, 0, 0, 0, 32);
                return;
            default:
                setFields("generic", 0, 10, 0, 0, 0, 0, 0, 0);
                return;
        }
    }

    /**
     * Every caller passes constantSize 0, so headerPadding always comes out as 16 on this path.
     */
    private void setFields(String mode, int constantSize, int sizeLength, int indexLength, int indexDeltaLength, int ctsDeltaLength, int dtsDeltaLength, int randomAccessIndication, int initialIvSize) {
        this.mode = mode;
        this.constantSize = constantSize;
        // This has to follow the constantSize assignment, because it reads the field just set.
        this.headerPadding = this.constantSize != 0 ? 0 : 16;
        this.sizeLength = sizeLength;
        this.indexLength = indexLength;
        this.indexDeltaLength = indexDeltaLength;
        this.ctsDeltaLength = ctsDeltaLength;
        this.dtsDeltaLength = dtsDeltaLength;
        this.randomAccessIndication = randomAccessIndication;
        // streamStateIndication is always reset to 0 here rather than taken as an argument.
        this.streamStateIndication = 0;
        this.initialIvSize = initialIvSize;
    }
}
