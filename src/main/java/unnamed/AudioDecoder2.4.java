package unnamed;

public class AudioDecoder2 extends AudioDecoder {
    private ChannelState[] blocksChannel0 = new ChannelState[16];
    private ChannelState[] blocksChannel1 = new ChannelState[16];
    private ChannelState[] blocksChannel2 = new ChannelState[16];
    private ChannelState[] backBlocks = new ChannelState[16];
    private int bitIndex;
    private int bitOffset;
    private int bitCount;
    private byte[] buffer;
    private long bitBuffer;
    private static final int[] bandOffsetTable;
    private static float[][][] flatWindows;
    private static float[][][] shortWindows;
    private static float[][] cosTables;
    private static float[][] bandEnergy;
    private float[][] prevSpectrum = new float[12][1024];
    private float[][] curSpectrum = new float[12][1024];
    private float[][] outSpectrum = new float[12][1024];
    private float[] mdctWork = new float[2048];
    private float[] mdctOut = new float[2048];
    private static Band[] huffmanTables;
    private static int[][] codeLengthsA;
    private static int[][] codeLengthsB;
    private static Band[][] bandGrid;
    private static final int[] channelMapTable;
    private static final int[] blockTypeTable;
    private int[] prevStateA = new int[16];
    private int[] prevStateB = new int[16];
    private int[] prevStateC = new int[16];
    private int[] prevStateD = new int[16];
    private int[] prevDimsA = new int[16];
    private int channelMode;
    private int errorCount;
    private GranuleDecoder[] channelDecoders = new GranuleDecoder[2];
    private ChannelPairBlock[] blockDecoders = new ChannelPairBlock[2];
    private IntensityBlock[] filterBanks = new IntensityBlock[1];
    private CoupledBlock[] coupledBlocks = new CoupledBlock[1];
    private int[] channelMapA = new int[16];
    private int[] channelMapB = new int[16];
    private int[] channelMapC = new int[16];
    private int[] channelMapD = new int[16];
    private int monoCount;
    private int pairCount;
    private int bitsRemaining;
    private int bytesConsumed;
    private static float[][] gainTable;
    private static final double[] bandFactors;
    private long[] stateLongA = new long[1];
    private long[] stateLongB = new long[1];
    private static float[] pitchTableA;
    private static float[] dequantTable;

    private static double besselI0(double x)
    {
        double result = 0;
        long numerator;
        if (x > 0)
        {
            numerator = 1;
            for (int i = 0; i < 18; i++)
            {
                if (i > 0)
                    numerator = numerator * i;
                result = result + Math.pow((Math.pow(x / 2.0, i) / numerator), 2);
            }
        }
        else
            result = 1;
        return result;
    }

    private final float signedTableValue(int index)
    {
        return index >= 0 ? pitchTableA[index] : -pitchTableA[-index];
    }

    public static final int codeToSign(int i)
    {
        return i != 15 ? i != 14 ? 0: -1 : 1;
    }

    private static final double kaiserWindow(int i, int j)
    {
        double alpha = j != 2048 ? 6D : 4D;
        double numerator = besselI0(Math.PI * alpha * Math.sqrt(1.0 - Math.pow((double)(i - (double)j / 4D) / (1D * j / 4D) , 2.0)));
        double denominator = besselI0(Math.PI * alpha);
        return numerator / denominator;
    }

    private final int readBits(int j)
    {
        int k = readBits2(j);
        bitCount -= j;
        return k;
    }

    private final int readBit()
    {
        return readBits(1);
    }

    private final void applyScaleFactors(ChannelInfo filterbankinfo)
    {
        int local_qs[][] = new int[8][53];
        BandLayout bandlayout = filterbankinfo.layout;
        int n = filterbankinfo.globalGain - 90 - 256;
        int ofs0 = 0;
        for(int g = 0; g < bandlayout.groupCount; g++)
        {
            for(int sfb = 0; sfb < bandlayout.bandCount; sfb++)
            {
                for(int ofs1 = ofs0; ofs1 < ofs0 + bandlayout.groupLengths[g]; ofs1++)
                {
                    int dequant_idx = filterbankinfo.scaleFactors[g][sfb];
                    // -1000 marks a band that is filled with generated noise
                    if(dequant_idx == -1000)
                    {
                        n += filterbankinfo.noiseOffsets[g][sfb];
                        local_qs[g][sfb] = n;
                        int extent = bandlayout.bandOffsets[sfb + 1] - bandlayout.bandOffsets[sfb];
                        fillNoise(filterbankinfo.spectrum, ofs1, bandlayout.bandOffsets[sfb], bandlayout.bandOffsets[sfb + 1], stateLongB);
                        float scalefactor = (float) Math.pow(2D, 0.25D * (float) local_qs[g][sfb]);
                        for(int idx = bandlayout.bandOffsets[sfb]; idx < bandlayout.bandOffsets[sfb + 1]; idx++)
                        {
                            filterbankinfo.spectrum[ofs1][idx] *= scalefactor;
                        }
                    } else
                    {
                        if(filterbankinfo.scaleFactors[g][sfb] < 0)
                            dequant_idx = 0;
                        if(filterbankinfo.scaleFactors[g][sfb] > 255)
                            dequant_idx = 255;
                        for(int idx = bandlayout.bandOffsets[sfb]; idx < bandlayout.bandOffsets[sfb + 1]; idx++)
                            filterbankinfo.spectrum[ofs1][idx] *= dequantTable[dequant_idx];

                    }
                }

            }

            ofs0 += bandlayout.groupLengths[g];
        }

    }

    private final void initHuffmanTable(BandLayout bandlayout)
    {
        bandlayout.layoutReady = 1;
        switch(bandlayout.windowSequence)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
            bandlayout.windowCount = 1;
            bandlayout.groupCount = 1;
            bandlayout.groupLengths[0] = 1;
            bandlayout.bandOffsets = selectTable(channelMode, true);
            bandlayout.bandCount = bandlayout.bandOffsets.length - 1;
            for(int j = 0; j <= bandlayout.bandCount; j++)
                bandlayout.groupBandOffsets[0][j] = bandlayout.bandOffsets[j];

            break;

        case 2: // '\002'
            bandlayout.windowCount = 8;
            bandlayout.groupCount = 1;
            bandlayout.groupLengths[0] = 1;
            bandlayout.bandOffsets = selectTable(channelMode, false);
            bandlayout.bandCount = bandlayout.bandOffsets.length - 1;
            for(int i = 0; i < 7; i++)
                if(getBit(bandlayout.grouping, 6 - i) == 0)
                {
                    bandlayout.groupCount++;
                    bandlayout.groupLengths[bandlayout.groupCount - 1] = 1;
                } else
                {
                    bandlayout.groupLengths[bandlayout.groupCount - 1]++;
                }

            for(int j = 0; j < bandlayout.groupCount; j++)
            {
                int k = 0;
                for(int s = 0; s < bandlayout.bandCount; s++)
                {
                    int l = (bandlayout.bandOffsets[s + 1] - bandlayout.bandOffsets[s]) * bandlayout.groupLengths[j];
                    bandlayout.groupBandOffsets[j][s] = k;
                    k += l;
                }

                bandlayout.groupBandOffsets[j][bandlayout.bandCount] = k;
            }

            break;
        }
    }

    private final void decodeBlock(byte[] buffer, int baseX, int baseY, short[] output, int width, int offsetY)
    {
        monoCount = 0;
        pairCount = 0;
        bitsRemaining = 0;
        bytesConsumed = 0;
        this.setInput(buffer, baseX, baseY);
        for(int x = 0; x < 16; x++)
        {
            channelMapA[x] = -1;
            channelMapB[x] = -1;
            channelMapC[x] = -1;
            channelMapD[x] = -1;
        }

        for(int ch = 0; ch < 2; ch++)
            channelDecoders[ch].tag = -1;

        for(int ch = 0; ch < 2; ch++)
            blockDecoders[ch].tag = -1;

        for(int off = 0; off < 1; off++)
            coupledBlocks[off].tag = -1;

        for(int elemnum = 0; elemnum < 1; elemnum++)
            filterBanks[elemnum].tag = -1;

        // each element starts with a 3-bit id; 7 ends the block
        for(int id = readBits(3); id != 7; id = readBits(3))
        {
            switch(id)
            {
            case 0: // '\0'
                decodeMonoChannel();
                break;

            case 1: // '\001'
                decodeStereoPair();
                break;

            case 2: // '\002'
                readGroupInfo();
                break;

            case 3: // '\003'
                decodeSingleChannel();
                break;

            case 4: // '\004'
                readPacketData();
                break;

            case 5: // '\005'
                break;

            case 6: // '\006'
                skipExtension();
                break;
            }
        }

        for(int elemnum = 0; elemnum < bytesConsumed; elemnum++)
        {
            IntensityBlock intensityblock = filterBanks[elemnum];
            if(intensityblock.tag != -1)
            {
                int icsIndex = 0;
                ChannelInfo mainInfo = intensityblock.channel;
                if(intensityblock.channel.pending != 0)
                    decodeResidue(intensityblock.channel, intensityblock.channel.layout);
                for(int off2 = 0; off2 < intensityblock.coupledCount + 1; off2++)
                {
                    if(intensityblock.targetIsPair[off2] == 0 && channelMapA[intensityblock.targetTag[off2]] != -1)
                    {
                        GranuleDecoder filbol = channelDecoders[channelMapA[intensityblock.targetTag[off2]]];
                        ChannelInfo subInfo = filbol.channel;
                        if(filbol.tag != -1)
                        {
                            if(intensityblock.independentSwitch != 0 && filbol.channel.pending != 0)
                                decodeResidue(filbol.channel, filbol.channel.layout);
                            applyIntensityStereo(intensityblock, mainInfo, subInfo, icsIndex);
                        }
                    }
                    if(intensityblock.targetIsPair[off2] != 0 && channelMapB[intensityblock.targetTag[off2]] != -1)
                    {
                        ChannelPairBlock filter = blockDecoders[channelMapB[intensityblock.targetTag[off2]]];
                        ChannelInfo subInfoA = filter.left;
                        ChannelInfo subInfoB = filter.right;
                        if(intensityblock.independentSwitch != 0 && filter.left.pending != 0)
                            decodeResidue(filter.left, filter.left.layout);
                        if(intensityblock.independentSwitch != 0 && filter.right.pending != 0)
                            decodeResidue(filter.right, filter.right.layout);
                        if(intensityblock.applyLeft[off2] == 0 && intensityblock.applyRight[off2] == 0 && filter.tag != -1)
                        {
                            applyIntensityStereo(intensityblock, mainInfo, subInfoA, icsIndex);
                            applyIntensityStereo(intensityblock, mainInfo, subInfoB, icsIndex++);
                        }
                        if(intensityblock.applyLeft[off2] != 0 && filter.tag != -1)
                            applyIntensityStereo(intensityblock, mainInfo, subInfoA, icsIndex++);
                        if(intensityblock.applyRight[off2] != 0 && filter.tag != -1)
                            applyIntensityStereo(intensityblock, mainInfo, subInfoB, icsIndex++);
                    }
                }

            }
            prevDimsA[intensityblock.tag] = intensityblock.channel.layout.windowShape;
        }

        for(int slot = 0; slot < monoCount; slot++)
        {
            GranuleDecoder decoder = channelDecoders[slot];
            if(decoder.tag != -1)
            {
                if(decoder.channel.pending != 0 && decoder.channel.processed == 0)
                    decodeResidue(decoder.channel, decoder.channel.layout);
                synthesize(decoder.channel, decoder.channel.layout, prevStateA[decoder.tag]);
                prevStateA[decoder.tag] = decoder.channel.layout.windowShape;
            }
        }

        for(int slot = 0; slot < pairCount; slot++)
        {
            ChannelPairBlock pairblock = blockDecoders[slot];
            if(pairblock.tag != -1)
            {
                if(pairblock.left.pending != 0 && pairblock.left.processed == 0)
                    decodeResidue(pairblock.left, pairblock.left.layout);
                if(pairblock.right.pending != 0 && pairblock.right.processed == 0)
                    decodeResidue(pairblock.right, pairblock.right.layout);

                synthesize(pairblock.left, pairblock.left.layout, prevStateB[pairblock.tag]);
                synthesize(pairblock.right, pairblock.right.layout, prevStateC[pairblock.tag]);
                prevStateB[pairblock.tag] = pairblock.left.layout.windowShape;
                prevStateC[pairblock.tag] = pairblock.right.layout.windowShape;
            }
        }

        for(int slot = 0; slot < bitsRemaining; slot++)
        {
            CoupledBlock lfeobjs = coupledBlocks[slot];
            if(lfeobjs.tag != -1)
            {
                if(lfeobjs.channel.pending != 0 && lfeobjs.channel.processed == 0)
                    decodeResidue(lfeobjs.channel, lfeobjs.channel.layout);
                synthesize(lfeobjs.channel, lfeobjs.channel.layout, prevStateD[lfeobjs.tag]);
                prevStateD[lfeobjs.tag] = lfeobjs.channel.layout.windowShape;
            }
        }

        for(int slot = 0; slot < monoCount; slot++)
        {
            GranuleDecoder decoderobjs = channelDecoders[slot];
            if(decoderobjs.tag != -1)
                writePcm(decoderobjs.channel.output, blocksChannel0[0]);
        }

        for(int slot = 0; slot < pairCount; slot++)
        {
            ChannelPairBlock pairblock = blockDecoders[slot];
            if(pairblock.tag != -1)
            {
                writePcm(pairblock.left.output, blocksChannel1[0]);
                writePcm(pairblock.right.output, blocksChannel2[0]);
            }
        }

        if(monoCount == 1)
            errorCount = 1;
        if(pairCount == 1)
            errorCount = 2;
        if(pairCount == 1 && monoCount == 1)
            errorCount = 3;
        if(pairCount == 2 && monoCount == 1)
            errorCount = 5;
        if(errorCount == 1)
        {
            short buffer0[] = blocksChannel0[0].samples;
            int destIdx = width;
            for(int x = 0; x < 1024; x++)
                output[destIdx++] = buffer0[x];

            return;
        }
        if(errorCount == 2)
        {
            short buffer1a[] = blocksChannel1[0].samples;
            short buffer1b[] = blocksChannel2[0].samples;
            int destIdx = width;
            for(int x = 0; x < 1024; x++)
            {
                output[destIdx++] = buffer1a[x];
                output[destIdx++] = buffer1b[x];
            }

            return;
        }
    }

    public int decode(byte[] buffer, int baseX, int baseY, short[] output, int width, int offsetY)
        throws ArrayIndexOutOfBoundsException
    {
        decodeBlock(buffer, baseX, baseY, output, width, offsetY);
        return errorCount != 1 ? 2048 : 1024;
    }

    private final int readEscapedLength()
    {
        int rPrefix = 0;
        int rSuffix = readBit();
        while(rSuffix != 0)
        {

            rSuffix = readBit();
            rPrefix++;
        }
        int rSuffix2 = readBits(rPrefix + 4);
        return (1 << rPrefix + 4) + rSuffix2;
    }

    private final int decodeHuffMan(int s)
    {
        int bitsP = 8;
        int bitsS = readBits2(8);
        Band hufftab = huffmanTables[s];
        if(codeLengthsA[s][bitsS] != -1)
        {
            consumeBits(codeLengthsB[s][bitsS]);
            return codeLengthsA[s][bitsS];
        }
        consumeBits(8);
        // codes longer than 8 bits are resolved bit by bit in the tree
        Band codetree = bandGrid[s][bitsS];
        do
        {
            int bit = readBits(1);
            codetree = codetree.children[bit];
        } while(codetree.symbol == -1);
        return codetree.symbol;
    }

    private final void applyIntensityStereo(IntensityBlock intensityblock, ChannelInfo filterbankinfo, ChannelInfo filterbankinfo1, int i)
    {
        int j = 0;
        float f2 = (float)bandFactors[intensityblock.gainScale];
        if(i == 0)
        {
            for(int l = 0; l < intensityblock.channel.layout.groupCount; l++)
            {
                for(int k1 = 0; k1 < intensityblock.channel.layout.maxBand; k1++)
                    intensityblock.gains[0][l][k1] = 0;

            }

        }
        int k = 0;
        for(int l1 = 0; l1 < intensityblock.channel.layout.groupCount; l1++)
        {
            if(intensityblock.commonGainPresent[i] != 0)
            {
                for(int l2 = 0; l2 < intensityblock.channel.layout.maxBand; l2++)
                {
                    intensityblock.gainSigns[i][l1][l2] = 1;
                    intensityblock.gains[i][l1][l2] = intensityblock.commonGain[i];
                }

            } else
            {
                for(int k2 = 0; k2 < intensityblock.channel.layout.maxBand; k2++)
                    if(intensityblock.channel.bandCodebooks[l1][k2] != 0)
                        if(intensityblock.signedGains != 0)
                        {
                            intensityblock.gainSigns[i][l1][k2] = 1 - 2 * (intensityblock.gainCodes[i][l1][k2] & 1);
                            j += intensityblock.gainCodes[i][l1][k2] >> 1;
                            intensityblock.gains[i][l1][k2] = j;
                        } else
                        {
                            intensityblock.gainSigns[i][l1][k2] = 1;
                            j += intensityblock.gainCodes[i][l1][k2];
                            intensityblock.gains[i][l1][k2] = j;
                        }

            }
            int j2 = k * 128;
            for(int l2 = 0; l2 < intensityblock.channel.layout.maxBand; l2++)
                if(intensityblock.channel.bandCodebooks[l1][l2] != 0)
                {
                    if(-intensityblock.gains[i][l1][l2] + 100 < 0)
                        intensityblock.gains[i][l1][l2] = 100;
                    if(-intensityblock.gains[i][l1][l2] + 100 > 255)
                        intensityblock.gains[i][l1][l2] = -155;
                    float f1 = gainTable[intensityblock.gainScale][-intensityblock.gains[i][l1][l2] + 100];
                    if(intensityblock.gainSigns[i][l1][l2] == -1)
                        f1 = -f1;
                    for(int i3 = intensityblock.channel.layout.bandOffsets[l2]; i3 < intensityblock.channel.layout.bandOffsets[l2 + 1]; i3++)
                    {
                        for(int j3 = k; j3 < k + intensityblock.channel.layout.groupLengths[l1]; j3++)
                            filterbankinfo1.spectrum[j3][i3] += f1 * filterbankinfo.spectrum[j3][i3];

                    }

                }

            k += intensityblock.channel.layout.groupLengths[l1];
        }

    }

    private final void inverseMdct(float[] data, float[] output, int n)
    {
        int n2 = n / 2;
        int n4 = n / 4;
        float[] buffer = mdctWork;
        float[] v = mdctOut;
        int p2;
        for(p2 = 0; n >> p2 != 1; p2++);
        float[] weights = bandEnergy[p2];
        for(int i = 0; i < n2; i++)
            buffer[i] = data[i] * weights[i];

        transform(buffer, v, p2 - 1);
        v[0] *= 0.5F;
        for(int i = 1; i < n2; i++)
            v[i] = v[i] - v[i - 1];

        float scaleFactor = 4F / (float)n;
        for(int i = 0; i < n2; i++)
            v[i] *= scaleFactor;

        int n4_3 = 3 * n4;
        for(int i = 0; i < n4; i++)
        {
            output[i] = v[i + n4];
            output[i + n4_3] = -v[i];
        }

        for(int i = 0; i < n2; i++)
            output[i + n4] = -v[n2 - i - 1];

    }

    private final void refillBits()
    {
        long bitcount = bitOffset - bitIndex;
        bitBuffer <<= 32;
        int k = 0;
        if(bitcount >= 4L)
        {
            k = (buffer[bitIndex++] << 24 | (buffer[bitIndex++] & 0xff) << 16 | (buffer[bitIndex++] & 0xff) << 8 | buffer[bitIndex++] & 0xff) & 0xffffffff;
        }
        else if(bitcount > 0L)
        {
            for(int l = 0; l < 4; l++)
            {
                k <<= 8;
                if(bitcount != 0L)
                {
                    k |= buffer[bitIndex++] & 0xff;
                    bitcount--;
                }
            }

        }
        else
        {
            // past the end of the input the buffer is padded with ones
            k = k |= 0xffffffff;
        }
        bitBuffer |= k & 0xffffffffL;
        bitCount += 32;
    }

    private final void skipExtension()
    {
        int extLen = readBits(4);
        if(extLen == 15)
            extLen += readBits(8) - 1;
        for(int i = 0; i < extLen; i++)
            readBits(8);

    }

    private final void readCodebookTables(ChannelInfo filterbankinfo, BandLayout bandlayout)
    {
        filterbankinfo.gainMaxBand = readBits(2);
        if(bandlayout.windowSequence == 0)
        {
            for(int m = 1; m <= filterbankinfo.gainMaxBand; m++)
            {
                for(int j = 0; j < 1; j++)
                {
                    filterbankinfo.adjustCounts[m][j] = readBits(3);
                    for(int k = 0; k < filterbankinfo.adjustCounts[m][j]; k++)
                    {
                        filterbankinfo.levelCodes[m][j][k] = readBits(4);
                        filterbankinfo.locationCodes[m][j][k] = readBits(5);
                    }

                }

            }

        } else
        if(bandlayout.windowSequence == 1)
        {
            for(int m = 1; m <= filterbankinfo.gainMaxBand; m++)
            {
                for(int j = 0; j < 2; j++)
                {
                    filterbankinfo.adjustCounts[m][j] = readBits(3);
                    for(int k = 0; k < filterbankinfo.adjustCounts[m][j]; k++)
                    {
                        filterbankinfo.levelCodes[m][j][k] = readBits(4);
                        if(j == 0)
                            filterbankinfo.locationCodes[m][j][k] = readBits(4);
                        else
                            filterbankinfo.locationCodes[m][j][k] = readBits(2);
                    }

                }

            }

        } else
        if(bandlayout.windowSequence == 2)
        {
            for(int m = 1; m <= filterbankinfo.gainMaxBand; m++)
            {
                for(int j = 0; j < 8; j++)
                {
                    filterbankinfo.adjustCounts[m][j] = readBits(3);
                    for(int k = 0; k < filterbankinfo.adjustCounts[m][j]; k++)
                    {
                        filterbankinfo.levelCodes[m][j][k] = readBits(4);
                        filterbankinfo.locationCodes[m][j][k] = readBits(2);
                    }

                }

            }

        } else
        if(bandlayout.windowSequence == 3)
        {
            for(int m = 1; m <= filterbankinfo.gainMaxBand; m++)
            {
                for(int j = 0; j < 2; j++)
                {
                    filterbankinfo.adjustCounts[m][j] = readBits(3);
                    for(int k = 0; k < filterbankinfo.adjustCounts[m][j]; k++)
                    {
                        filterbankinfo.levelCodes[m][j][k] = readBits(4);
                        if(j == 0)
                            filterbankinfo.locationCodes[m][j][k] = readBits(4);
                        else
                            filterbankinfo.locationCodes[m][j][k] = readBits(5);
                    }

                }

            }

        }
    }

    private final void readChannelHeader(BandLayout bandlayout)
    {
        bandlayout.layoutReady = 0;
        bandlayout.reservedBit = readBits(1);
        bandlayout.windowSequence = readBits(2);
        bandlayout.windowShape = readBits(1);
        bandlayout.hasPrediction = 0;
        if(bandlayout.windowSequence == 2)
        {
            bandlayout.maxBand = readBits(4);
            bandlayout.grouping = readBits(7);
            bandlayout.frameLength = 128;
        } else
        {
            bandlayout.frameLength = 1024;
            bandlayout.maxBand = readBits(6);
            bandlayout.predictorPresent = readBits(1);
            if(bandlayout.predictorPresent != 0)
            {
                bandlayout.predictorReset = readBits(1);
                if(bandlayout.predictorReset != 0)
                    bandlayout.resetGroup = readBits(5);
                bandlayout.predictionBandLimit = channelMapTable[channelMode];
                bandlayout.blockType = blockTypeTable[channelMode];
                bandlayout.hasPrediction = 1;
                int l = Math.min(bandlayout.maxBand, bandlayout.predictionBandLimit);
                for(int k = 0; k < l; k++)
                    bandlayout.predictionUsed[k] = readBits(1);

            }
        }
    }
}
