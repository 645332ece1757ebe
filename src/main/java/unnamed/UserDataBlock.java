package unnamed;

import java.util.Vector;

public class UserDataBlock {

    private int size;
    private byte[] bytes;

    public UserDataBlock(BitStream bs) {
        parse(bs);
    }

    // when the start code is not found, set pointer back 32
    public void parse(BitStream bs) {
        bs.resetBits();
        if (bs.readBits(32) != 0x1b2) {
            // set back 32
            bs.skipBits(-32);
            return;
        }

        // read byte by byte until the next start code prefix 0x000001 is found.
        Vector v = new Vector();
        while (bs.readBits(24) != 0x01) {
            bs.skipBits(-24);
            v.addElement(new Byte((byte) bs.readBits(8)));
        }
        // back up 24;
        bs.skipBits(-24);

        size = v.size();
        bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = ((Byte) v.elementAt(i)).byteValue();
        }
        // help gc...
        v.removeAllElements();
        v = null;
    }

    public void write(BitStream bs) {
        if (size > 0) {
            bs.resetBits();
            bs.writeBitsValue(0x1b2, 32);

            for (int i = 0; i < size; i++) {
                bs.writeBitsValue(bytes[i], 8);
            }
        }
    }

    public int getSize() {
        if (size > 0) {
            return size + 4;
        }
        return 0;
    }

}
