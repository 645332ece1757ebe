/*
 * Static helpers that read and write slot indexes and type codes as variable-width bit fields,
 * with widths and mappings taken from BitMath. Most depth-taking methods reject a depth above
 * maxDepth with IllegalArgumentException. Type codes use a tiered form: readFirstSlot and
 * writeIndex start at depth 1, and at each depth an all-zero field passes the value on to the next
 * depth. Reader and writer must therefore use the same parent slot code so they agree on every
 * width.
 */
package unnamed;

public class SlotCoder implements SlotCodec
{
    /**
     * Reads a field of shiftOf(path, slot) bits and returns it unmapped.
     */
    public static int readSlot(BitStream stream, int path, int slot)
    {
        return stream.readBits(shiftOf(path, slot));
    }

    /**
     * Reads the same field as readSlot, then maps it through bitsOfIndex; writeSlot writes
     * encodeValueAt of the index in the same width.
     */
    public static int readSlotIndex(BitStream stream, int path, int slot)
    {
        return bitsOfIndex(path, stream.readBits(shiftOf(path, slot)), slot);
    }

    /**
     * The recursion ends at the first nonzero field, which maskOf maps for that depth. A zero at
     * depth maxDepth moves on to a depth that fails the check and throws.
     */
    private static int findSlot(int depth, BitStream stream, int slot)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        int value = stream.readBits(defaultSlot(depth, slot));

        if (value == 0)
        {
            // check next tier
            return findSlot(depth + 1, stream, slot);
        }
        else
        {
            return maskOf(depth, slot, value);
        }
    }

    public static int readFirstSlot(BitStream stream, int slot)
    {
        return findSlot(1, stream, slot);
    }

    /**
     * The field width comes from shiftOf, the same as in readSlotIndex, so the reader consumes
     * exactly these bits.
     */
    public static void writeSlot(BitStream stream, int path, int slot, int index)
    {
        int shift = shiftOf(path, slot);

        stream.writeBitsValue(encodeValueAt(path, index, slot), shift);
    }

    /**
     * An index below kindOf(depth) is encoded at this depth through limitOf. Otherwise a zero
     * field of the same width is written and the next depth is tried, which is the form findSlot
     * expects. A limitOf result of -1 means there is no encoding, and the method throws.
     */
    private static void writeFirstSlot(int depth, BitStream stream, int path, int index)
    {
        int spare = 0;
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        if (index >= kindOf(depth))
        {
            // write zero and go to next tier
            stream.writeBitsValue(0, defaultSlot(depth, path));
            writeFirstSlot(depth + 1, stream, path, index);
        }
        else
        {
            int shift = defaultSlot(depth, path);

            int value = limitOf(depth, path, index);
            if (value == -1)
            {
                throw new IllegalArgumentException();
            }

            // encode value
            stream.writeBitsValue(value, shift);
        }
    }

    /**
     * The second argument is the parent slot code and the third is the type code, as
     * TreeNode.writeBody passes them; they become writeFirstSlot's path and index.
     */
    public static void writeIndex(BitStream stream, int slot, int path)
    {
        writeFirstSlot(1, stream, slot, path);
    }

    public static int encodeValue(int kind, int slot)
    {
        return BitMath.encodeValue(kind, slot);
    }

    public static int encodeValueAt(int kind, int i, int slot)
    {
        return BitMath.encodeValueAt(kind, i, slot);
    }

    public static int bitsOf(int kind, int slot)
    {
        return BitMath.bitsOf(kind, slot);
    }

    public static int bitsOfIndex(int kind, int offset, int slot)
    {
        return BitMath.bitsOfIndex(kind, offset, slot);
    }

    /**
     * Code a parent gives the child in slot offset; readFields and writeBody both use it, so both
     * sides agree on the widths.
     */
    public static int selectCode(int code, int offset)
    {
        return SlotCoder.encodeValue(code, offset);
    }

    /**
     * depth is only checked against maxDepth; the result depends on slot and amount alone.
     */
    public static int limitOf(int depth, int slot, int amount)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.limitOf(slot, amount);
    }

    public static int maskOf(int depth, int index, int value)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.maskOf(depth, index, value);
    }

    public static int valueOf(int depth, int slot)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.valueOf(depth, slot);
    }

    public static int rangeOf(int depth, int slot)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.rangeOf(depth, slot);
    }

    /**
     * Width for depth path: valueOf for a slot in range and 0 otherwise. Depth 2 never gets fewer
     * than one bit, so a 0 from valueOf or an out-of-range slot at depth 2 gives a width of 1.
     */
    public static int defaultSlot(int path, int slot)
    {
        int result = 0;

        if (slot >= 0 && slot < slotsOf(path))
        {
            result = valueOf(path, slot);

            // level 2 always uses at least one bit
            if (path == 2 && result == 0)
            {
                result = 1;
            }
        }
        else
        {
            if (path == 2)
            {
                result = 1;
            }
        }

        return result;
    }

    public static int shiftOf(int path, int slot)
    {
        return BitMath.shiftOf(path, slot);
    }

    public static int maxSlots(int path)
    {
        return BitMath.maxSlots(path);
    }

    /**
     * Number of slots valid at this depth; defaultSlot uses it to bound slot.
     */
    public static int slotsOf(int depth)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.slotsOf(depth);
    }

    public static int kindOf(int depth)
    {
        if (depth > maxDepth())
        {
            throw new IllegalArgumentException();
        }

        return BitMath.kindOf(depth);
    }

    public static int maxDepth()
    {
        return BitMath.maxDepth();
    }

    /**
     * A slot exists for a type when encodeValueAt with slot 0 does not return -1. readFields and
     * writeBody both use this test, so their per-slot bits stay aligned.
     */
    public static boolean hasSlot(int code, int i)
    {
        return SlotCoder.encodeValueAt(code, i, 0) != -1;
    }

    public static boolean isComposite(int code, int slot)
    {
        return BitMath.isComposite(code, slot);
    }

}
