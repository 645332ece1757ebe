package unnamed;

public class AudioDecoder2 extends AudioDecoder
{
	private ChannelState[] blocksChannel0 = new ChannelState[16];
	private ChannelState[] blocksChannel1 = new ChannelState[16];
	private ChannelState[] blocksChannel2 = new ChannelState[16];
	private ChannelState[] backBlocks = new ChannelState[16];
	private int bitIndex;
	private int bitOffset;
	private int bitCount;
	private byte[] buffer;
	private long bitBuffer;
	private static final int bandWidthTableA[] = {41, 41, 47, 49, 49, 51, 47, 47, 43, 43, 43, 40};
	private static final int bandOffsetTable[];
	private static int indexA[][];
	private static int indexB[][];
	private static int indexC[][];
	private static int indexD[][];
	private static int indexTableE[][];
	private static int indexTableF[][];
	private static int codeTableA[];
	private static int codeTableB[];
	private static int codeTableC[];
	private static int codeTableD[];
	private static int codeTableE[];
	private static int codeTableF[];
	private static int codeTableG[];
	private static int codeTableH[];
	private static int codeTableI[];
	private static int codeTableJ[];
	private static int codeTableK[];
	private static int codeTableL[];
	private static int codeTableM[];
	private int channelMode;
	private int blockType;
	private int channelCount;
	private int modeB;
	private int flagCount;
	private static float[][] gainTable;
	private static final double[] bandFactors;
	private int blockCount;
	private static int[][] bandTables;

	private final void decodeFrame(ChannelInfo info, int treeState, BandLayout linkedTables)
	{
		info.gain = readBits(8);
		flagCount++;
		if(treeState == 0)
		{
			readChannelHeader(info.layout);
			initHuffmanTable(info.layout);
		}
		else
		{
			BandLayout.copyFrom(info.layout, linkedTables);
		}
		readCodeLengths(info, info.layout);
		computeOffsets(info, info.layout, info.gain);
		info.hasSegments = readBit();
		if(info.hasSegments != 0)
		{
			readSegmentParams(info);
		}
		info.hasScaleFactors = readBit();
		if(info.hasScaleFactors != 0)
		{
			readScaleFactors(info, info.layout);
		}
		info.hasCodebooks = readBit();
		if(info.hasCodebooks != 0)
		{
			readCodebookTables(info, info.layout);
		}
		decodeSpectrum(info, info.layout, info.hasSegments);
	}

	private final void readSegmentParams(ChannelInfo info)
	{
		info.segmentCount = readBits(2);
		info.offsetIndex = readBits(6);
		for(int seg = 0; seg < info.segmentCount + 1; seg++)
		{
			info.offsetDelta[seg] = readBits(5);
			info.offsetScale[seg] = readBits(4);
		}
	}

	private final void computeOffsets(ChannelInfo info, BandLayout layout, int startLevel)
	{
		int firstSpecial = 1;
		int runningLevel = startLevel;
		int runningDelta = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			for(int band = 0; band < layout.bandCount; band++)
			{
				if(info.bandCode[group][band] != 0)
				{
					if(codeToSign(info.bandCode[group][band]) != 0)
					{
						info.deltaA[group][band] = decodeHuffman(0) - 60;
						info.levelA[group][band] = info.deltaA[group][band] + runningDelta;
						runningDelta = info.levelA[group][band];
					}
					else if(info.bandCode[group][band] == 13)
					{
						info.levelB[group][band] = -1000;
						if(firstSpecial != 0)
						{
							firstSpecial = 0;
							info.initialValue[group][band] = readBits(9);
						}
						else
						{
							info.initialValue[group][band] = decodeHuffman(0) - 60;
						}
					}
					else
					{
						info.deltaB[group][band] = decodeHuffman(0) - 60;
						info.levelB[group][band] = info.deltaB[group][band] + runningLevel;
						runningLevel = info.levelB[group][band];
					}
				}
				else
				{
					info.levelB[group][band] = 0;
					info.deltaB[group][band] = 0;
				}
			}
		}
		for(int group = 0; group < layout.groupCount; group++)
		{
			info.maxLevel[group] = info.levelB[group][0];
			for(int band = 1; band < layout.bandCount; band++)
			{
				if(info.levelB[group][band] > info.maxLevel[group])
				{
					info.maxLevel[group] = info.levelB[group][band];
				}
			}
			// round up to a multiple of 4
			if((info.maxLevel[group] & 3) != 0)
			{
				info.maxLevel[group] = (info.maxLevel[group] & 0xfffc) + 4;
			}
		}
	}

	private final void readCodeLengths(ChannelInfo info, BandLayout layout)
	{
		int limit;
		if(layout.kind == 2)
		{
			limit = 7;
		}
		else
		{
			limit = 31;
		}
		for(int group = 0; group < layout.groupCount; group++)
		{
			int band = 0;
			int run = 0;
			while(band < layout.bandCount)
			{
				int code = readBits(4);
				info.groupCode[group][run] = code;
				int repeat = 0;
				int len;
				if(layout.kind == 2)
				{
					len = readBits(3);
				}
				else
				{
					len = readBits(5);
				}
				while(len == limit)
				{
					repeat += limit;
					if(layout.kind == 2)
					{
						len = readBits(3);
					}
					else
					{
						len = readBits(5);
					}
				}
				int runLength = repeat + len;
				info.bandStart[group][run] = band;
				info.bandEnd[group][run] = band + runLength;
				for(int b = band; b < band + runLength; b++)
				{
					info.bandCode[group][b] = info.groupCode[group][run];
				}
				band += runLength;
				run++;
			}
			info.bandStart[group][run] = layout.bandCount;
			info.bandEnd[group][run] = layout.paddedBandCount;
			info.groupCode[group][run] = 0;
			for(int pos = layout.bandCount; pos < layout.paddedBandCount; pos++)
			{
				info.bandCode[group][pos] = 0;
			}
			info.runCount[group] = run + 1;
		}
	}

	private final void decodeSpectrum(ChannelInfo info, BandLayout layout, int hasSegments)
	{
		blockCount++;
		int coeffIndex = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			for(int run = 0; run < info.runCount[group]; run++)
			{
				int code = info.groupCode[group][run];
				if(code == 0 || code == 13 || code > 11)
				{
					for(int pos = layout.bandOffsets[group][info.bandStart[group][run]]; pos < layout.bandOffsets[group][info.bandEnd[group][run]]; pos++)
					{
						info.coeffs[coeffIndex++] = 0;
					}
				}
				else
				{
					int pos = layout.bandOffsets[group][info.bandStart[group][run]];
					while(pos < layout.bandOffsets[group][info.bandEnd[group][run]])
					{
						if(code < 5)
						{
							int index = decodeHuffman(code);
							int v0 = indexA[code - 1][index];
							int v1 = indexB[code - 1][index];
							int v2 = indexC[code - 1][index];
							int v3 = indexD[code - 1][index];
							if(bandOffsetTable[code] != 0)
							{
								if(v0 != 0 && readBits(1) != 0)
								{
									v0 = -v0;
								}
								if(v1 != 0 && readBits(1) != 0)
								{
									v1 = -v1;
								}
								if(v2 != 0 && readBits(1) != 0)
								{
									v2 = -v2;
								}
								if(v3 != 0 && readBits(1) != 0)
								{
									v3 = -v3;
								}
							}
							info.coeffs[coeffIndex] = v0;
							info.coeffs[coeffIndex + 1] = v1;
							info.coeffs[coeffIndex + 2] = v2;
							info.coeffs[coeffIndex + 3] = v3;
							pos += 4;
							coeffIndex += 4;
						}
						else
						{
							int index = decodeHuffman(code);
							int v0 = indexTableE[code - 5][index];
							int v1 = indexTableF[code - 5][index];
							int sign0 = 1;
							int sign1 = 1;
							if(bandOffsetTable[code] != 0)
							{
								if(v0 != 0 && readBits(1) != 0)
								{
									sign0 = -1;
								}
								if(v1 != 0 && readBits(1) != 0)
								{
									sign1 = -1;
								}
							}
							if(code == 11)
							{
								if(v0 == 16)
								{
									v0 = readEscapedLength();
								}
								if(v1 == 16)
								{
									v1 = readEscapedLength();
								}
							}
							info.coeffs[coeffIndex] = sign0 == -1 ? -v0 : v0;
							info.coeffs[coeffIndex + 1] = sign1 == -1 ? -v1 : v1;
							pos += 2;
							coeffIndex += 2;
						}
					}
				}
			}
		}
		if(hasSegments != 0)
		{
			int index = layout.offsets[info.offsetIndex];
			for(int seg = 0; seg < info.segmentCount + 1; seg++)
			{
				index += info.offsetDelta[seg];
				if(info.coeffs[index] > 0)
				{
					info.coeffs[index] += info.offsetScale[seg];
				}
				else
				{
					info.coeffs[index] -= info.offsetScale[seg];
				}
			}
		}
		int coeffPos = 0;
		int windowStart = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			int bandPos = 0;
			for(int band = 0; band < layout.paddedBandCount; band++)
			{
				int width = layout.offsets[band + 1] - layout.offsets[band];
				for(int win = 0; win < layout.windowsPerGroup[group]; win++)
				{
					for(int k = 0; k < width; k++)
					{
						info.spectrum[win + windowStart][k + bandPos] = signedTableValue(info.coeffs[coeffPos]);
						coeffPos++;
					}
				}
				bandPos += width;
			}
			windowStart += layout.windowsPerGroup[group];
		}
	}

	private final void readScaleFactors(ChannelInfo info, BandLayout layout)
	{
		info.nextIndex = 0;
		if(layout.kind != 2)
		{
			switch (blockType)
			{
				case 0:
					info.limit = 20;
					break;
				case 1:
				case 2:
					info.limit = 12;
					break;
				default:
			}
		}
		else
		{
			info.limit = 7;
		}
		if(blockType == 0 || blockType == 1)
		{
			if(layout.kind != 2)
			{
				info.scaleTable = bandTables[0][channelMode];
			}
			else
			{
				info.scaleTable = bandTables[1][channelMode];
			}
		}
		else if(layout.kind != 2)
		{
			info.scaleTable = bandTables[2][channelMode];
		}
		else
		{
			info.scaleTable = bandTables[3][channelMode];
		}
		for(int window = 0; window < layout.windowCount; window++)
		{
			if(layout.kind == 2)
			{
				info.entries[window] = readBits(1);
			}
			else
			{
				info.entries[window] = readBits(2);
			}
			if(info.entries[window] != 0)
			{
				info.windowFlag[window] = readBits(1);
			}
			for(int entry = 0; entry < info.entries[window]; entry++)
			{
				if(layout.kind == 2)
				{
					info.startCode[window][entry] = readBits(4);
					info.codeCount[window][entry] = readBits(3);
				}
				else
				{
					info.startCode[window][entry] = readBits(6);
					info.codeCount[window][entry] = readBits(5);
				}
				if(info.codeCount[window][entry] != 0)
				{
					info.extraA[window][entry] = readBits(1);
					info.extraB[window][entry] = readBits(1);
					for(int k = 0; k < info.codeCount[window][entry]; k++)
					{
						info.codes[window][entry][k] = readBits(3 + info.windowFlag[window] - info.extraB[window][entry]);
					}
				}
			}
		}
	}

	private final void fillNoiseVector(float[] values, int from, int to, long[] state)
	{
		float sum = 0.0F;
		if(from != to)
		{
			float spread = (float)(1.0D / (Math.sqrt(to - from) * 1.239850262E9D));
		}
		for(int k = from; k < to; k++)
		{
			values[k] = nextRandom(state);
			sum += values[k] * values[k];
		}
		float scale = (float)(1.0D / Math.sqrt(sum));
		for(int k = from; k < to; k++)
		{
			values[k] *= scale;
		}
	}

	private final void fillNoiseMatrix(float[][] values, int row, int from, int to, long[] state)
	{
		float sum = 0.0F;
		if(from != to)
		{
			float spread = (float)(1.0D / (Math.sqrt(to - from) * 1.239850262E9D));
		}
		for(int k = from; k < to; k++)
		{
			values[row][k] = nextRandom(state);
			sum += values[row][k] * values[row][k];
		}
		float scale = (float)(1.0D / Math.sqrt(sum));
		for(int k = from; k < to; k++)
		{
			values[row][k] *= scale;
		}
	}

	private static final int[] selectTable(int tableIndex, boolean first)
	{
		int[] table = null;
		switch (tableIndex)
		{
			default:
				table = null;
				break;
			case 0:
			case 1:
			{
				if(first)
				{
					table = codeTableA;
				}
				else
				{
					table = codeTableB;
				}
				break;
			}
			case 2:
			{
				if(first)
				{
					table = codeTableC;
				}
				else
				{
					table = codeTableD;
				}
			}
			break;
			case 3:
			case 4:
			{
				if(first)
				{
					table = codeTableE;
				}
				else
				{
					table = codeTableF;
				}
			}
			break;
			case 5:
			{
				if(first)
				{
					table = codeTableG;
				}
				else
				{
					table = codeTableF;
				}
			}
			break;
			case 6:
			case 7:
			{
				if(first)
				{
					table = codeTableH;
				}
				else
				{
					table = codeTableI;
				}
			}
			break;
			case 8:
			case 9:
			case 10:
			{
				if(first)
				{
					table = codeTableJ;
				}
				else
				{
					table = codeTableK;
				}
			}
			break;
			case 11:
			{
				if(first)
				{
					table = codeTableL;
				}
				else
				{
					table = codeTableM;
				}
			}
			break;
		}
		return table;
	}

	public void init(int blockType, int channels, int extra, int channelMode)
	{
		this.blockType = blockType;
		this.channelMode = channelMode;
		if(channels == 1)
		{
			channelCount = 0;
			modeB = 1;
		}
		else if(channels >= 2)
		{
			channelCount = 1;
			modeB = 5;
		}
	}

	private final void setInput(byte[] input, int bitIndex, int bitOffset)
	{
		this.buffer = input;
		this.bitIndex = bitIndex;
		this.bitOffset = bitOffset;
		bitCount = 0;
		bitBuffer = 0L;
	}

	private static final int[][] decodeTablePairs(String text)
	{
		int pos = 0;
		int[][] table = new int[text.length() / 2][3];
		for(int k = 0; k < table.length; k++)
		{
			table[k][0] = k;
			table[k][1] = text.charAt(pos++);
			table[k][2] = text.charAt(pos++);
		}
		return table;
	}

	private static final int[][] decodeTableTriples(String text)
	{
		int pos = 0;
		int[][] table = new int[text.length() / 3][3];
		for(int k = 0; k < table.length; k++)
		{
			table[k][0] = k;
			table[k][1] = text.charAt(pos++);
			table[k][2] = (text.charAt(pos++) << 16) + text.charAt(pos++);
		}
		return table;
	}

	private static final int[] readIntArray(String text, int[] cursor)
	{
		int index = cursor[0];
		int[] values = new int[text.charAt(index++)];
		for(int k = 0; k < values.length; k++)
		{
			values[k] = text.charAt(index++);
		}
		cursor[0] = index;
		return values;
	}

	private static final int readIntsFromString(int[] target, String text, int pos)
	{
		for(int k = 0; k < target.length; k++)
		{
			target[k] = text.charAt(pos++);
		}
		return pos;
	}

	private static final void initPowerTable()
	{
		for(int row = 0; row < 4; row++)
		{
			for(int col = 0; col < 256; col++)
			{
				gainTable[row][col] = (float)Math.pow(bandFactors[row], (float)(col - 100));
			}
		}
	}

}
