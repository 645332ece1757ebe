/*
 * Holds a 32 bit value stored relative to 0x100, followed by an OptionalBlock. parse subtracts
 * 0x100 and write adds it back, so a read value of 0x103 gives an offset of 3.
 */
package unnamed;

public class ExtendedBox {
    public int offset;
    public OptionalBlock nested;

    public ExtendedBox() {
        offset = 0;
        nested = new OptionalBlock();
    }

    public ExtendedBox(int offset, OptionalBlock nested) {
        this.offset = offset;
        this.nested = nested;
    }

    public ExtendedBox(OptionalBlock nested) {
        this(0, nested);
    }

    public ExtendedBox(BitStream bs) {
        parse(bs);
    }

    public void parse(BitStream bs) {
        offset = bs.readBits(32) - 0x100;
        nested = new OptionalBlock(bs);
    }

    public void write(BitStream bs) {
        bs.writeInt32(0x100 + offset);
        nested.write(bs);
    }

    public int getSize() {
        return 4 + nested.getSize();
    }
}
