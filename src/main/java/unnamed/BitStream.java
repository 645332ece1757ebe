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

    public BitStream(int i)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = new byte[i];
        bufferLength = i;
        bytePos = -1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte abyte0[])
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = abyte0;
        bufferLength = abyte0.length;
        bytePos = -1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte abyte0[], int i)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = abyte0;
        bufferLength = abyte0.length;
        bytePos = i - 1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public BitStream(byte abyte0[], int i, int j)
    {
        buffer = null;
        bufferLength = 0;
        bytePos = -1;
        buffer = abyte0;
        bufferLength = j;
        bytePos = i - 1;
        bitPos = 0;
        bitOrderFlag = true;
    }

    public void resetBits()
    {
        bitPos = 0;
    }

    public int readBit()
    {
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

    public void readBytes(byte abyte0[], int i, int j)
    {
        if(bitPos == 0)
        {
            System.arraycopy(buffer, bytePos + 1, abyte0, i, j);
            bytePos += j;
        } else
        {
            for(int k = i; k < i + j; k++)
                abyte0[k] = (byte)readBits(8);

        }
    }

    public byte[] readByteArray(int i)
    {
        int k = i / 8;
        int j = i % 8;
        byte abyte0[] = new byte[k + (j <= 0 ? 0 : 1)];
        if(bitPos == 0)
        {
            System.arraycopy(buffer, bytePos + 1, abyte0, 0, k);
            bytePos += k;
        } else
        {
            for(int l = 0; l < k; l++)
                abyte0[l] = (byte)readBits(8);

        }
        if(j > 0)
            abyte0[k] = (byte)(readBits(j) << 8 - j);
        return abyte0;
    }

    public double readDouble()
    {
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

    public int readSignedBits(int i)
    {
        int j = readBits(i);
        if(i != 32 && j >= 1 << i - 1)
            j -= 1 << i;
        return j;
    }

    public long readSignedLongBits(int i)
    {
        long l = readLongBits(i);
        if(i != 64 && l >= 1L << i - 1)
            l -= 1L << i;
        return l;
    }

    public String readFixedString(int i)
    {
        return readFixedStringRaw(i);
    }

    public String readFixedStringRaw(int i)
    {
        byte abyte0[] = new byte[i];
        readBytes(abyte0, 0, i);
        return ByteText.decode(abyte0, 0, i);
    }

    public String readNullTerminatedString()
    {
        int i = 0;
        byte abyte1[] = new byte[1];
        int i1 = 64;
        byte abyte0[] = new byte[i1];
        do
        {
            readBytes(abyte1, 0, 1);
            abyte0[i++] = abyte1[0];
            if(i1 <= i && abyte1[0] != 0)
            {
                i1 += 64;
                byte abyte2[] = new byte[i1];
                System.arraycopy(abyte0, 0, abyte2, 0, i);
                abyte0 = abyte2;
                abyte2 = null;
            }
        } while(abyte1[0] != 0);
        return ByteText.decode(abyte0, 0, i);
    }

    public String readUnicodeString(int i)
    {
        byte abyte0[] = new byte[2 * i + 2];
        abyte0[0] = -2;
        abyte0[1] = -1;
        readBytes(abyte0, 2, 2 * i);
        String s;
        try
        {
            s = new String(abyte0, 0, 2 * i + 2, "Unicode");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            s = "";
        }
        return s;
    }

    public int readBits(int i)
    {
        if(i < 0 || i > 32)
            throw new IllegalArgumentException();
        int j = 0;
        for(int k = i - 1; k >= 0; k--)
            j |= readBit() << k;

        return j;
    }

    public long readLongBits(int i)
    {
        if(i < 0 || i > 64)
            throw new IllegalArgumentException();
        long l = 0L;
        for(int j = i - 1; j >= 0; j--)
            l |= (long)readBit() << j;

        return l;
    }

    public int getBitPosition()
    {
        return 8 * bytePos + 8 - bitPos;
    }

    public int getBytePosition()
    {
        if(bitPos == 0)
            return bytePos + 1;
        else
            return bytePos;
    }

    public int getByteOffset()
    {
        return 1 + bytePos;
    }

    public int getBitsRemaining()
    {
        return 8 * ((bufferLength - 1) - bytePos) + bitPos;
    }

    public void writeBit(int i)
    {
        bitPos--;
        if(bitPos == -1)
        {
            bitPos = 7;
            bytePos++;
        }
        if(i == 0)
            buffer[bytePos] &= ~(1 << bitPos);
        else
            buffer[bytePos] |= 1 << bitPos;
    }

    public void writeBoolean(boolean flag)
    {
        if(!flag)
            writeBit(0);
        else
            writeBit(1);
    }

    public void writeBytes(byte abyte0[], int i, int j)
    {
        if(j == 0)
            return;
        if(bitPos == 0)
        {
            System.arraycopy(abyte0, i, buffer, bytePos + 1, j);
            bytePos += j;
        } else
        {
            for(int k = i; k < i + j; k++)
                writeBits(abyte0[k], 8);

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

    public void writeInt32(int i)
    {
        writeBits(i, 32);
    }

    public void writeBits(int i, int j)
    {
        if(j < 0 || j > 32)
            throw new IllegalArgumentException();
        for(int k = j - 1; k >= 0; k--)
            writeBit(i >> k & 1);

    }

    public void writeLongBits(long l, int i)
    {
        if(i < 0 || i > 64)
            throw new IllegalArgumentException();
        for(int j = i - 1; j >= 0; j--)
            writeBit((int)(l >> j & 1L));

    }

    public void writeString(String s)
    {
        writeStringNoLength(s);
    }

    public void writeFixedString(String s, int i)
    {
        writeFixedStringNoLength(s, i);
    }

    public void writeStringNoLength(String s)
    {
        writeFixedStringNoLength(s, s.length());
    }

    public void writeFixedStringNoLength(String s, int i)
    {
        if(i <= 0)
        {
            return;
        } else
        {
            byte abyte0[] = ByteText.encode(s);
            byte abyte1[] = new byte[i];
            System.arraycopy(abyte0, 0, abyte1, 0, Math.min(abyte0.length, i));
            writeBytes(abyte1, 0, i);
            return;
        }
    }

    public void writeUnicodeString(String s, int i)
    {
        if(i <= 0)
        {
            return;
        } else
        {
            byte abyte0[] = new byte[2 * i + 2];
            try
            {
                byte abyte1[] = s.getBytes("Unicode");
                System.arraycopy(abyte1, 0, abyte0, 0, Math.min(abyte1.length, abyte0.length));
            }
            catch(UnsupportedEncodingException unsupportedencodingexception) { }
            // skip the byte order mark
            writeBytes(abyte0, 2, 2 * i);
            return;
        }
    }

    public void writeBitsValue(int i, int j)
    {
        writeBits(i, j);
    }

    public void writeLongBitsValue(long l, int i)
    {
        writeLongBits(l, i);
    }

    public void skipBits(int i)
    {
        seekToBit(getBitPosition() + i);
    }

    public void skipBytes(int i)
    {
        bytePos += i;
        if(bytePos >= bufferLength)
        {
            bytePos = bufferLength - 1;
            bitPos = 0;
        }
    }

    public void padBits(boolean flag)
    {
        if(bitPos != 0)
        {
            for(int i = bitPos - 1; i >= 0; i--)
                writeBoolean(flag);

        }
    }

    public void resetPosition()
    {
        bytePos = -1;
        bitPos = 0;
    }

    public void seekToBit(int i)
    {
        bytePos = (i + 7) / 8 - 1;
        bitPos = 8 * (bytePos + 1) - i;
    }

    public void seekToByte(int i)
    {
        bytePos = i - 1;
        bitPos = 0;
    }

    public void alignToByte()
    {
        if(bitPos != 0)
            writeBoolean(false);
        padBits(true);
    }

    public byte buffer[];
    private int bufferLength;
    private int bytePos;
    private int bitPos;
    private boolean bitOrderFlag;
}
