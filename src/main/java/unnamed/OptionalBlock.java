/*
 * Decides whether an extended FrameHeader follows in a bit stream. parse peeks at 32 bits, rewinds
 * them, and reads a FrameHeader only when the value lies from 0x120 to 0x12f. Otherwise, or when
 * 32 bits or fewer remain, the block is default, and write and getSize contribute nothing.
 */
package unnamed;

/**
 * This format is to switch between simple and extended format.
 */
public class OptionalBlock {

    public boolean isDefault;
    public FrameHeader config;

    public OptionalBlock() {
        isDefault = true;
    }

    public OptionalBlock(BitStream bs) {
        parse(bs);
    }

    public void parse(BitStream bs) {
        if (bs.getBitsRemaining() > 32) {
            int sc = bs.readBits(32);
            bs.skipBits(-32);
            if (sc < 0x120 || sc > 0x12f) {
                isDefault = true;
                return;
            }
            isDefault = false;
            config = new FrameHeader();
            config.readFrom(bs);
        }
        else {
            isDefault = true;
        }
    }

    public void write(BitStream bs) {
        if (!isDefault) {
            config.writeTo(bs);
        }
    }

    public int getSize() {
        if (!isDefault) {
            return config.getBitLength();
        }
        return 0;
    }
}
