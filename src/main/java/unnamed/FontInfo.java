package unnamed;

/**
 * The font selected into a DrawingContext, as a LOGFONT gives it.
 */
public class FontInfo {
    // Escapement in tenths of a degree, counterclockwise.
    public int rotation = 0;
    // Height in points.
    public int size = 12;
    public int weight = 400;
    public int italic = 0;
    // Face name, null for none.
    public String name = null;
    // LOGFONT lfPitchAndFamily: pitch in the low 2 bits, family in the high 4.
    public int pitchAndFamily = 0;

    /** The family bits of pitchAndFamily (16 FF_ROMAN, 32 FF_SWISS, 48 FF_MODERN...). */
    public int getCharset() {
        return pitchAndFamily & 0xF0;
    }

    /** The pitch bits of pitchAndFamily (1 FIXED_PITCH, 2 VARIABLE_PITCH). */
    public int getPitch() {
        return pitchAndFamily & 3;
    }
}
