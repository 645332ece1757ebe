/*
 * Reads and writes a fixed seven-byte colour description through the inherited RawBox stream:
 * three 16-bit codes followed by an 8-bit range value. One constructor builds it from values and
 * the other hands a BitStream to RawBox. The read, write and length methods must agree on field
 * order and widths.
 */
package unnamed;

public class ColorInfo extends RawBox {
    public int colourPrimaries;
    public int transferCharacteristics;
    public int matrixCoefficients;
    public int fullRange;

    /**
     * Takes all four values directly, without reading any stream.
     */
    public ColorInfo(int colourPrimaries, int transferCharacteristics, int matrixCoefficients, int fullRange) {
        this.colourPrimaries = colourPrimaries;
        this.transferCharacteristics = transferCharacteristics;
        this.matrixCoefficients = matrixCoefficients;
        this.fullRange = fullRange;
    }

    public ColorInfo(BitStream bitStream) throws BoxParseException {
        super(bitStream);
    }

    /**
     * Fills the four fields in the same order and widths that writeData writes.
     */
    public void readData() {
        this.colourPrimaries = super.stream.readBits(16);
        this.transferCharacteristics = super.stream.readBits(16);
        this.matrixCoefficients = super.stream.readBits(16);
        this.fullRange = super.stream.readBits(8);
    }

    /**
     * The order and widths here must match readData, or a written box will read back misaligned.
     */
    public void writeData() {
        super.stream.writeBitsValue(this.colourPrimaries, 16);
        super.stream.writeBitsValue(this.transferCharacteristics, 16);
        super.stream.writeBitsValue(this.matrixCoefficients, 16);
        super.stream.writeBitsValue(this.fullRange, 8);
    }

    public int getDataLength() {
        // 16 + 16 + 16 + 8 = 56 bits, which is 7 bytes. This must change whenever a field width
        // changes.
        return 7;
    }
}
