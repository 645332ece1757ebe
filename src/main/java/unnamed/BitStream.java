/*
 * Reads and writes big-endian bit fields in a byte array, most significant bit first. bytePos is
 * the index of the current byte and starts at -1; bitPos is the number of bits still unread in
 * that byte, so 0 means the next access moves to a new byte. Reads past bufferLength yield 0 bits
 * and stay on the last byte, while writes do no end check. Byte-level methods take an arraycopy
 * fast path when aligned and fall back to 8-bit reads or writes otherwise.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class BitStream
{

    public BitStream()
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(int size)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = new byte[size];
        bufferLength = size;
        bytePos = -1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte data[])
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = data;
        bufferLength = data.length;
        bytePos = -1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte data[], int offset)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = data;
        bufferLength = data.length;
        bytePos = offset - 1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte data[], int offset, int end)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = data;
        bufferLength = end;
        bytePos = offset - 1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    /**
     * Drops any unread bits of the current byte; the next read starts at the following byte.
     */
    public void resetBits()
    {
        bitPos = 0;
    }

    public int readBit()
    {
        // Decrementing first means bitPos ends up as the index of the bit just read: starting from
        // bitPos 0, the first call moves to byte 0 and returns bit 7.
        bitPos--;
        if(bitPos < 0)
        {
            bitPos = 7;
            bytePos++;
            if(bytePos == bufferLength)
            {
                // past the end of the buffer: stay on the last byte and yield 0
                bytePos--;
                bitPos = 0;
                return 0;
            }
        }
        return buffer[bytePos] >> bitPos & 1;
    }

    public boolean readBoolean()
    {
        return readBit() == 1;
    }

    public void readBytes(byte data[], int offset, int length)
    {
        // When aligned the next whole byte is bytePos+1, so a block copy works; otherwise each
        // byte is assembled from 8 single bits.
        if(bitPos == 0)
        {
            System.arraycopy(buffer, bytePos + 1, data, offset, length);
            bytePos += length;
        } else
        {
            for(int k = offset; k < offset + length; k++)
                data[k] = (byte)readBits(8);

        }
    }

    public byte[] readByteArray(int bitCount)
    {
        // A partial byte is stored left-aligned: bitCount 13 gives 1 full byte and 5 extra bits,
        // returned as a second byte of readBits(5) << 3.
        int byteCount = bitCount / 8;
        int remainderBits = bitCount % 8;
        byte data[] = new byte[byteCount + (remainderBits <= 0 ? 0 : 1)];
        if(bitPos == 0)
        {
            System.arraycopy(buffer, bytePos + 1, data, 0, byteCount);
            bytePos += byteCount;
        } else
        {
            for(int l = 0; l < byteCount; l++)
                data[l] = (byte)readBits(8);

        }
        if(remainderBits > 0)
            data[byteCount] = (byte)(readBits(remainderBits) << 8 - remainderBits);
        return data;
    }

    public double readDouble()
    {
        // 64 bits skip the sign adjustment, so the raw IEEE bits pass straight to
        // longBitsToDouble.
        return Double.longBitsToDouble(readSignedLongBits(64));
    }

    public float readFloat()
    {
        return Float.intBitsToFloat(readSignedBits(32));
    }

    public int readInt32()
    {
        return readSignedBits(32);
    }

    public int readSignedBits(int bitCount)
    {
        int value = readBits(bitCount);
        // Sign-extends two's complement: reading 4 bits of 1110 gives 14, which is at least 8, so
        // 14-16 = -2. 32 bits are skipped because the int already carries the sign and 1 << 32
        // would wrap.
        if(bitCount != 32 && value >= 1 << bitCount - 1)
            value -= 1 << bitCount;
        return value;
    }

    public long readSignedLongBits(int bitCount)
    {
        long value = readLongBits(bitCount);
        if(bitCount != 64 && value >= 1L << bitCount - 1)
            value -= 1L << bitCount;
        return value;
    }

    public String readFixedString(int length)
    {
        return readFixedStringRaw(length);
    }

    public String readFixedStringRaw(int length)
    {
        byte data[] = new byte[length];
        readBytes(data, 0, length);
        return ByteText.decode(data, 0, length);
    }

    /**
     * The buffer grows in steps of 64 bytes, and the returned length counts the terminating zero
     * byte, which is passed to ByteText.decode as well.
     */
    public String readNullTerminatedString()
    {
        int length = 0;
        byte oneByte[] = new byte[1];
        int capacity = 64;
        byte data[] = new byte[capacity];
        do
        {
            readBytes(oneByte, 0, 1);
            data[length++] = oneByte[0];
            if(capacity <= length && oneByte[0] != 0)
            {
                capacity += 64;
                byte larger[] = new byte[capacity];
                System.arraycopy(data, 0, larger, 0, length);
                data = larger;
                larger = null;
            }
        } while(oneByte[0] != 0);
        return ByteText.decode(data, 0, length);
    }

    public String readUnicodeString(int length)
    {
        // Two header bytes are filled in before the 2*length payload bytes so the "Unicode"
        // charset sees a byte order mark; length counts 16-bit characters.
        byte data[] = new byte[2 * length + 2];
        data[0] = -2;
        data[1] = -1;
        readBytes(data, 2, 2 * length);
        String s;
        try
        {
            s = new String(data, 0, 2 * length + 2, "Unicode");
        }
        catch(UnsupportedEncodingException e)
        {
            s = "";
        }
        return s;
    }

    /**
     * Accepts 0 to 32 bits, and the first bit read becomes the highest one: reading 1, 0, 1 with
     * bitCount 3 gives 5; bitCount 0 returns 0.
     */
    public int readBits(int bitCount)
    {
        if(bitCount < 0 || bitCount > 32)
            throw new IllegalArgumentException();
        int value = 0;
        for(int k = bitCount - 1; k >= 0; k--)
            value |= readBit() << k;

        return value;
    }

    public long readLongBits(int bitCount)
    {
        if(bitCount < 0 || bitCount > 64)
            throw new IllegalArgumentException();
        long value = 0L;
        for(int j = bitCount - 1; j >= 0; j--)
            value |= (long)readBit() << j;

        return value;
    }

    /**
     * Counts the bits consumed from the start: after 3 bits of byte 0 (bytePos 0, bitPos 5) this
     * is 0 - 0 + 8 - 5 = 3, and it is 0 initially.
     */
    public int getBitPosition()
    {
        return 8 * bytePos + 8 - bitPos;
    }

    /**
     * Gives the index of the byte the next read touches: the following byte when aligned,
     * otherwise the byte still being read.
     */
    public int getBytePosition()
    {
        if(bitPos == 0)
            return bytePos + 1;
        else
            return bytePos;
    }

    /**
     * Unlike getBytePosition, this ignores bitPos and always points past the current byte.
     */
    public int getByteOffset()
    {
        return 1 + bytePos;
    }

    /**
     * With bufferLength 4, bytePos 0 and bitPos 5 this is 8*3 + 5 = 29; a fresh stream of 4 bytes
     * gives 32.
     */
    public int getBitsRemaining()
    {
        return 8 * ((bufferLength - 1) - bytePos) + bitPos;
    }

    /**
     * Changes one bit of the existing byte in place; any nonzero bit value sets it, and there is
     * no check against bufferLength.
     */
    public void writeBit(int bit)
    {
        bitPos--;
        if(bitPos == -1)
        {
            bitPos = 7;
            bytePos++;
        }
        if(bit == 0)
            buffer[bytePos] &= ~(1 << bitPos);
        else
            buffer[bytePos] |= 1 << bitPos;
    }

    public void writeBoolean(boolean value)
    {
        if(!value)
            writeBit(0);
        else
            writeBit(1);
    }

    public void writeBytes(byte data[], int offset, int length)
    {
        if(length == 0)
            return;
        if(bitPos == 0)
        {
            System.arraycopy(data, offset, buffer, bytePos + 1, length);
            bytePos += length;
        } else
        {
            for(int k = offset; k < offset + length; k++)
                writeBits(data[k], 8);

        }
    }

    public void writeDouble(double d)
    {
        writeLongBits(Double.doubleToLongBits(d), 64);
    }

    public void writeFloat(float f)
    {
        writeBits(Float.floatToIntBits(f), 32);
    }

    public void writeInt32(int value)
    {
        writeBits(value, 32);
    }

    /**
     * Writes the low bitCount bits of value, highest first; higher bits of value are ignored.
     */
    public void writeBits(int value, int bitCount)
    {
        if(bitCount < 0 || bitCount > 32)
            throw new IllegalArgumentException();
        for(int k = bitCount - 1; k >= 0; k--)
            writeBit(value >> k & 1);

    }

    public void writeLongBits(long value, int bitCount)
    {
        if(bitCount < 0 || bitCount > 64)
            throw new IllegalArgumentException();
        for(int j = bitCount - 1; j >= 0; j--)
            writeBit((int)(value >> j & 1L));

    }

    public void writeString(String s)
    {
        writeStringNoLength(s);
    }

    public void writeFixedString(String s, int length)
    {
        writeFixedStringNoLength(s, length);
    }

    public void writeStringNoLength(String s)
    {
        // The byte count equals the character count, so any extra bytes produced by encoding are
        // cut off.
        writeFixedStringNoLength(s, s.length());
    }

    /**
     * Encodes with ByteText, then truncates or zero-pads to exactly length bytes; a length of 0 or
     * less writes nothing.
     */
    public void writeFixedStringNoLength(String s, int length)
    {
        if(length <= 0)
        {
            return;
        } else
        {
            byte encoded[] = ByteText.encode(s);
            byte data[] = new byte[length];
            System.arraycopy(encoded, 0, data, 0, Math.min(encoded.length, length));
            writeBytes(data, 0, length);
            return;
        }
    }

    public void writeUnicodeString(String s, int length)
    {
        if(length <= 0)
        {
            return;
        } else
        {
            // Sized for a 2-byte mark plus length characters, so a longer string is truncated and
            // a shorter one zero-padded; if the charset is missing, zeros are written.
            byte data[] = new byte[2 * length + 2];
            try
            {
                byte encoded[] = s.getBytes("Unicode");
                System.arraycopy(encoded, 0, data, 0, Math.min(encoded.length, data.length));
            }
            catch(UnsupportedEncodingException e) { }
            // skip the byte order mark
            writeBytes(data, 2, 2 * length);
            return;
        }
    }

    public void writeBitsValue(int value, int bitCount)
    {
        writeBits(value, bitCount);
    }

    public void writeLongBitsValue(long value, int bitCount)
    {
        writeLongBits(value, bitCount);
    }

    /**
     * Routes through absolute bit positions so that a skip may start and end in the middle of a
     * byte.
     */
    public void skipBits(int bitCount)
    {
        seekToBit(getBitPosition() + bitCount);
    }

    public void skipBytes(int byteCount)
    {
        // A skip past the end clamps to the last byte and marks it fully read; otherwise bitPos is
        // kept.
        bytePos += byteCount;
        if(bytePos >= bufferLength)
        {
            bytePos = bufferLength - 1;
            bitPos = 0;
        }
    }

    /**
     * Writes bitPos copies of value, which fills out the rest of the current byte and leaves the
     * stream aligned.
     */
    public void padBits(boolean value)
    {
        if(bitPos != 0)
        {
            for(int i = bitPos - 1; i >= 0; i--)
                writeBoolean(value);

        }
    }

    public void resetPosition()
    {
        bytePos = -1;
        bitPos = 0;
    }

    public void seekToBit(int bitPosition)
    {
        // Inverse of getBitPosition: bit 13 gives bytePos 20/8-1 = 1 and bitPos 16-13 = 3; bit 16
        // gives byte 1 with bitPos 0; bit 0 restores the initial -1 and 0.
        bytePos = (bitPosition + 7) / 8 - 1;
        bitPos = 8 * (bytePos + 1) - bitPosition;
    }

    public void seekToByte(int bytePosition)
    {
        bytePos = bytePosition - 1;
        bitPos = 0;
    }

    /**
     * When unaligned this writes a 0 bit and then 1 bits to the byte boundary: with bitPos 5 that
     * is a 0 followed by four 1s; with bitPos 1 only the 0 is written.
     */
    public void alignToByte()
    {
        if(bitPos != 0)
            writeBoolean(false);
        padBits(true);
    }

    public byte buffer[];
    /**
     * This can be less than buffer.length, and it is the limit that reads and skips check.
     */
    private int bufferLength;
    private int bytePos;
    private int bitPos;
    private boolean bitOrderFlag;
}
