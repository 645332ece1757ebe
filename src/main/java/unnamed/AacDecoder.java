/*
 * Builds static tables for decoding AAC frames and applies them to each channel's audio. The init
 * methods fill the window, cosine, power, scale and tuple tables, and build Huffman lookups, which
 * the per-frame code reads afterwards. Per frame, synthesize runs an inverse transform on each
 * window's spectrum and multiplies it by a window chosen from the sequence type and the previous
 * and current shapes. overlapAdd then adds the first half of that result to the saved second half
 * of the previous frame to give 16-bit PCM. readCouplingElement parses a coupling element's target
 * list, its channel data and its gain lists.
 */
package unnamed;

// AAC frame decoding: window and lookup tables, Huffman trees, windowing of the inverse
// transform output, overlap-add into PCM and parsing of coupling channel elements.
public class AacDecoder extends AudioDecoder2
{
	// Node of a Huffman code tree; value is -1 for inner nodes.
	static final class HuffmanNode
	{
		/**
		 * Indexed by the next code bit, 0 or 1.
		 */
		public HuffmanNode[] children = new HuffmanNode[2];
		public int value = -1;
		/**
		 * Code length in bits, set only on the leaf that ends a code.
		 */
		public int length;
	}

	/**
	 * For every 8-bit prefix j, walks the tree from its top bit down until a leaf or 8 steps, and
	 * stores the value found, the bits used (depth + 1) and the node reached. For example, if the
	 * code 01 is a leaf, j = 0b01xxxxxx stops at depth 1 and stores length 2.
	 */
	static final void buildLookup(int table)
	{
		for (int j = 0; j < 256; j++)
		{
			HuffmanNode node = huffmanTables[table];
			int depth = 0;
			do
			{
				// Precedence gives j >> (7 - depth), so bits are taken from the most significant
				// end.
				node = node.children[(j >> 7 - depth) & 1];
				if (node.value != -1)
					break;
			} while (++depth < 8);
			codeLengthsA[table][j] = node.value;
			codeLengthsB[table][j] = depth + 1;
			bandGrid[table][j] = node;
		}
	}

	/**
	 * Each half-window comes in a sine form and a KBD form. In the combined long, start and stop
	 * tables the first index picks the rising half and the second the falling half.
	 */
	static final void initWindows()
	{
		final float[] kbdLong = new float[2048];
		final float[] sineLong = new float[2048];
		final float[] kbdShort = new float[256];
		final float[] sineShort = new float[256];
		int longSize = 2048;
		double kbdLongTotal = 0.0;
		// The total sums kaiserWindow over j = 0..N/2 inclusive. Each rising sample is the square
		// root of the running partial sum over that total, mirrored into the falling half.
		for (int j = 0; j <= longSize / 2; j++)
			kbdLongTotal += kaiserWindow(j, longSize);
		double kbdLongSum = 0.0;
		for (int j = 0; j < longSize / 2; j++)
		{
			kbdLongSum += kaiserWindow(j, longSize);
			kbdLong[j] = (float) Math.sqrt(kbdLongSum / kbdLongTotal);
			kbdLong[longSize - j - 1] = kbdLong[j];
		}
		for (int j = 0; j < longSize; j++)
			sineLong[j] = (float) Math.sin((3.141592653589793 / longSize) * (j + 1 - 0.5));
		int shortSize = 256;
		double kbdShortTotal = 0.0;
		for (int j = 0; j <= shortSize / 2; j++)
			kbdShortTotal += kaiserWindow(j, shortSize);
		double kbdShortSum = 0.0;
		for (int j = 0; j < shortSize / 2; j++)
		{
			kbdShortSum += kaiserWindow(j, shortSize);
			kbdShort[j] = (float) Math.sqrt(kbdShortSum / kbdShortTotal);
			kbdShort[shortSize - j - 1] = kbdShort[j];
		}
		for (int j = 0; j < shortSize; j++)
			sineShort[j] = (float) Math.sin((3.141592653589793 / shortSize) * (j + 1 - 0.5));
		// Indexed by [previous window shape][current window shape]
		final float[] long00 = longWindows[0][0];
		final float[] long01 = longWindows[0][1];
		final float[] long10 = longWindows[1][0];
		final float[] long11 = longWindows[1][1];
		// The rising half follows the previous shape: 0 gives sine, 1 gives KBD.
		for (int j = 0; j < 1024; j++)
		{
			long00[j] = sineLong[j];
			long01[j] = sineLong[j];
			long10[j] = kbdLong[j];
			long11[j] = kbdLong[j];
		}
		for (int j = 1024; j < 2048; j++)
		{
			// The falling half follows the current shape, so [1][0] rises with KBD and falls with
			// sine.
			long10[j] = (long00[j] = sineLong[j]);
			long11[j] = (long01[j] = kbdLong[j]);
		}
		final float[] start00 = startWindows[0][0];
		final float[] start01 = startWindows[0][1];
		final float[] start10 = startWindows[1][0];
		final float[] start11 = startWindows[1][1];
		// Start window: long rise, flat 1 to 1471, then the falling half of a short window (short
		// indices 128..255) over 1472..1599, then zero.
		for (int j = 1024; j < 1472; j++)
		{
			start00[j] = 1.0f;
			start01[j] = 1.0f;
			start10[j] = 1.0f;
			start11[j] = 1.0f;
		}
		for (int j = 1600; j < 2048; j++)
		{
			start00[j] = 0.0f;
			start01[j] = 0.0f;
			start10[j] = 0.0f;
			start11[j] = 0.0f;
		}
		for (int j = 0; j < 1024; j++)
		{
			start00[j] = sineLong[j];
			start01[j] = sineLong[j];
			start10[j] = kbdLong[j];
			start11[j] = kbdLong[j];
		}
		for (int j = 1472; j < 1600; j++)
		{
			start00[j] = sineShort[j + 128 - 1472];
			start10[j] = sineShort[j + 128 - 1472];
			start01[j] = kbdShort[j + 128 - 1472];
			start11[j] = kbdShort[j + 128 - 1472];
		}
		final float[] stop00 = stopWindows[0][0];
		final float[] stop01 = stopWindows[0][1];
		final float[] stop10 = stopWindows[1][0];
		final float[] stop11 = stopWindows[1][1];
		// Stop window mirrors the start window: zero to 447, short rise over 448..575, flat 1 to
		// 1023, then a long fall.
		for (int j = 0; j < 448; j++)
		{
			stop00[j] = 0.0f;
			stop01[j] = 0.0f;
			stop10[j] = 0.0f;
			stop11[j] = 0.0f;
		}
		for (int j = 576; j < 1024; j++)
		{
			stop00[j] = 1.0f;
			stop01[j] = 1.0f;
			stop10[j] = 1.0f;
			stop11[j] = 1.0f;
		}
		for (int j = 448; j < 576; j++)
		{
			stop00[j] = sineShort[j - 448];
			stop01[j] = sineShort[j - 448];
			stop10[j] = kbdShort[j - 448];
			stop11[j] = kbdShort[j - 448];
		}
		for (int j = 1024; j < 2048; j++)
		{
			stop00[j] = sineLong[j];
			stop10[j] = sineLong[j];
			stop01[j] = kbdLong[j];
			stop11[j] = kbdLong[j];
		}
		final float[] firstShort00 = firstShortWindows[0][0];
		final float[] firstShort01 = firstShortWindows[0][1];
		final float[] firstShort10 = firstShortWindows[1][0];
		final float[] firstShort11 = firstShortWindows[1][1];
		for (int j = 0; j < 128; j++)
		{
			firstShort00[j] = sineShort[j];
			firstShort01[j] = sineShort[j];
			firstShort10[j] = kbdShort[j];
			firstShort11[j] = kbdShort[j];
		}
		for (int j = 128; j < 256; j++)
		{
			firstShort00[j] = sineShort[j];
			firstShort10[j] = sineShort[j];
			firstShort01[j] = kbdShort[j];
			firstShort11[j] = kbdShort[j];
		}
		for (int j = 0; j < 256; j++)
		{
			shortWindows[0][j] = sineShort[j];
			shortWindows[1][j] = kbdShort[j];
		}
		// bandEnergy[bits] holds cos(pi / (2 * 2^bits) * (2j + 1)) for sizes 2 through 2048; row 0
		// is left unset.
		for (int bits = 1; bits < 12; bits++)
			for (int j = 0; j < 1 << bits; j++)
				bandEnergy[bits][j] = (float) Math.cos((3.141592653589793 / (2.0 * (1 << bits)))
						* (2.0 * j + 1.0));
	}

	static final void initTupleTables()
	{
		final int[] largestValues = new int["".length()];
		readIntsFromString(largestValues, "", 0);
		for (int codebook = 1; codebook < 5; codebook++)
		{
			final int modulus;
			final int offset;
			// A nonzero bandOffsetTable entry gives unsigned digits. Otherwise digits are signed,
			// with radix 2 * largest + 1 and shifted down by largest.
			if (bandOffsetTable[codebook] != 0)
			{
				modulus = largestValues[codebook] + 1;
				offset = 0;
			}
			else
			{
				modulus = 2 * largestValues[codebook] + 1;
				offset = largestValues[codebook];
			}
			// Splits each index into four base-modulus digits, most significant first. With
			// modulus 3 and offset 1, index 41 = 27 + 9 + 3 + 2 gives 0, 0, 0, 1.
			for (int index = 0; index <= argValues[codebook]; index++)
			{
				int rest = index;
				indexA[codebook - 1][index] = rest / modulus / modulus / modulus - offset;
				rest -= (indexA[codebook - 1][index] + offset) * (modulus * modulus * modulus);
				indexB[codebook - 1][index] = rest / modulus / modulus - offset;
				rest -= (indexB[codebook - 1][index] + offset) * (modulus * modulus);
				indexC[codebook - 1][index] = rest / modulus - offset;
				rest -= (indexC[codebook - 1][index] + offset) * modulus;
				indexD[codebook - 1][index] = rest - offset;
			}
		}
		// Codebooks 5 to 11 split into two digits instead of four.
		for (int codebook = 5; codebook <= 11; codebook++)
		{
			final int modulus;
			final int offset;
			if (bandOffsetTable[codebook] != 0)
			{
				modulus = largestValues[codebook] + 1;
				offset = 0;
			}
			else
			{
				modulus = 2 * largestValues[codebook] + 1;
				offset = largestValues[codebook];
			}
			for (int index = 0; index <= argValues[codebook]; index++)
			{
				int rest = index;
				indexTableE[codebook - 5][index] = rest / modulus - offset;
				rest -= (indexTableE[codebook - 5][index] + offset) * modulus;
				indexTableF[codebook - 5][index] = rest - offset;
			}
		}
	}

	static final void initPowTable()
	{
		// Holds i^(4/3) for i from 0 to 8191.
		for (int i = 0; i < 8192; i++)
			pitchTableA[i] = (float) Math.pow(i, 1.3333333333333333);
	}

	static final void initScaleTable()
	{
		// Holds 2^((i - 100) / 4), so i = 100 gives 1.0 and i = 104 gives 2.0.
		for (int i = 0; i < 256; i++)
			dequantTable[i] = (float) Math.pow(2.0, 0.25 * (i - 100));
	}

	static final void initSineTable()
	{
		for (int i = 0; i <= 1; i++)
		{
			// Positive and negative offsets use slightly different divisors. For i = 0, j = 15 the
			// argument is 7 / (3.5 / (pi/2)) = pi, so the entry is about 0.
			final float positiveScale = (float) (((1 << i + 3 - 1) - 0.5) / 1.5707963267948966);
			final float negativeScale = (float) (((1 << i + 3 - 1) + 0.5) / 1.5707963267948966);
			for (int j = 0; j < 16; j++)
				sineTables[i][j] = (float) Math.sin((j - 8) / ((j - 8 >= 0) ? positiveScale : negativeScale));
		}
	}

	// Returns the next n bits without consuming them.
	final int peekBits(final int n)
	{
		// Needs n >= 1; refillBits is expected to leave at least n bits buffered.
		if (bitCount < n)
			refillBits();
		// The left shift drops bits above the buffered count, and the unsigned right shift keeps
		// the top n, so nothing is consumed.
		return (int) (bitBuffer << (64 - bitCount) >>> 64 - n);
	}

	final void overlapAdd(final float[] samples, final ChannelState output)
	{
		// The overlap array holds two 1024-sample halves used in turn. overlapHalf says which one
		// holds the previous frame's tail, so saving the new tail never overwrites the half being
		// read.
		final float[] overlap = output.overlap;
		final short[] pcm = output.samples;
		if (output.overlapHalf == 0)
		{
			for (int i = 0; i < 1024; i += 2)
			{
				// Adding 32768.5 makes the sum positive before the int cast truncates, which
				// rounds to nearest. For example, -1.3 gives 32767 and then -1, and 2.6 gives
				// 32771 and then 3.
				int left = (int) (overlap[i] + samples[i] + 32768.5) - 32768;
				int right = (int) (overlap[i + 1] + samples[i + 1] + 32768.5) - 32768;
				pcm[i] = clampToShort(left);
				pcm[i + 1] = clampToShort(right);
				overlap[i + 1024] = samples[i + 1024];
				overlap[i + 1025] = samples[i + 1025];
			}
			output.overlapHalf = 1;
		}
		else
		{
			for (int j = 0; j < 1024; j += 2)
			{
				int left = (int) (overlap[j + 1024] + samples[j] + 32768.5) - 32768;
				int right = (int) (overlap[j + 1025] + samples[j + 1] + 32768.5) - 32768;
				pcm[j] = clampToShort(left);
				pcm[j + 1] = clampToShort(right);
				overlap[j] = samples[j + 1024];
				overlap[j + 1] = samples[j + 1025];
			}
			output.overlapHalf = 0;
		}
	}

	static final HuffmanNode buildHuffmanTree(final int[][] codes, final int lastIndex)
	{
		final HuffmanNode root = new HuffmanNode();
		// codes[i] holds value, length and bit pattern; lastIndex is inclusive. Shared prefixes
		// reuse nodes, a repeated code overwrites the earlier value, and a zero-length code adds
		// nothing.
		for (int i = 0; i <= lastIndex; i++)
		{
			final int[] code = codes[i];
			HuffmanNode node = root;
			for (int j = 0; j < code[1]; j++)
			{
				final int bit = code[2] >> code[1] - j - 1 & 0x1;
				if (node.children[bit] == null)
				{
					final HuffmanNode child = new HuffmanNode();
					node.children[bit] = child;
				}
				node = node.children[bit];
				if (j == code[1] - 1)
				{
					node.value = code[0];
					node.length = code[1];
				}
			}
		}
		return root;
	}

	final void synthesize(final ChannelInfo channel, final BandLayout info, final int previousShape)
	{
		final float[][] buffers = this.history;
		// Eight-short sequences transform 256 samples per window; every other sequence uses one
		// 2048-sample buffer.
		final int length = (info.windowSequence == 2) ? 256 : 2048;
		for (int i = 0; i < info.windowCount; i++)
			inverseMdct(channel.spectrum[i], buffers[i], length);
		final float[] windowed = channel.output;
		// A sequence value outside 0..3 leaves channel.output unchanged.
		switch (info.windowSequence)
		{
			case 0:
			{
				final float[] window = longWindows[previousShape][info.windowShape];
				for (int j = 0; j < length; j++)
					windowed[j] = window[j] * buffers[0][j];
				break;
			}
			case 1:
			{
				final float[] window = startWindows[previousShape][info.windowShape];
				for (int j = 0; j < length; j++)
					windowed[j] = window[j] * buffers[0][j];
				break;
			}
			case 2:
			{
				final float[] firstWindow = firstShortWindows[previousShape][info.windowShape];
				final float[] window = shortWindows[info.windowShape];
				// The eight short blocks are placed at 448 + 128k and overlap their neighbours by
				// 128. Only the first block uses the transition window built from the previous
				// shape, and the output is zero outside 448..1599.
				for (int j = 0; j < 448; j++)
					windowed[j] = 0.0f;
				for (int j = 448; j < 576; j++)
					windowed[j] = buffers[0][j - 448] * firstWindow[j - 448];
				for (int j = 576; j < 704; j++)
					windowed[j] = buffers[0][j - 448] * firstWindow[j - 448] + buffers[1][j - 576] * window[j - 576];
				for (int j = 704; j < 832; j++)
					windowed[j] = buffers[1][j - 576] * window[j - 576] + buffers[2][j - 704] * window[j - 704];
				for (int j = 832; j < 960; j++)
					windowed[j] = buffers[2][j - 704] * window[j - 704] + buffers[3][j - 832] * window[j - 832];
				for (int j = 960; j < 1088; j++)
					windowed[j] = buffers[3][j - 832] * window[j - 832] + buffers[4][j - 960] * window[j - 960];
				for (int j = 1088; j < 1216; j++)
					windowed[j] = buffers[4][j - 960] * window[j - 960] + buffers[5][j - 1088] * window[j - 1088];
				for (int j = 1216; j < 1344; j++)
					windowed[j] = buffers[5][j - 1088] * window[j - 1088] + buffers[6][j - 1216] * window[j - 1216];
				for (int j = 1344; j < 1472; j++)
					windowed[j] = buffers[6][j - 1216] * window[j - 1216] + buffers[7][j - 1344] * window[j - 1344];
				for (int j = 1472; j < 1600; j++)
					windowed[j] = buffers[7][j - 1344] * window[j - 1344];
				for (int j = 1600; j < 2048; j++)
					windowed[j] = 0.0f;
				break;
			}
			case 3:
			{
				final float[] window = stopWindows[previousShape][info.windowShape];
				for (int j = 0; j < length; j++)
					windowed[j] = window[j] * buffers[0][j];
				break;
			}
		}
	}

	final long nextRandom(final long[] seed)
	{
		// Linear congruential step; long arithmetic wraps on overflow, and the state lives in the
		// caller's one-element array.
		seed[0] = seed[0] * 1103515245L + 12345L;
		return seed[0];
	}

	final void readCouplingElement()
	{
		int tag = readBits(4);
		// The tag is mapped to a slot before the count check, so a call that then throws has
		// already updated channelMapD.
		channelMapD[tag] = couplingCount;
		couplingCount++;
		if (couplingCount > 1)
			throw new ArrayIndexOutOfBoundsException();
		final IntensityBlock element = filterBanks[channelMapD[tag]];
		element.tag = tag;
		element.independentSwitch = readBit();
		element.coupledCount = readBits(3);
		element.gainListCount = 0;
		// Reads coupledCount + 1 targets. Each adds one gain list, and a target with both sides
		// applied adds one more, so a pair using both sides plus a single target gives 3.
		for (int i = 0; i < element.coupledCount + 1; i++)
		{
			element.gainListCount++;
			element.targetIsPair[i] = readBit();
			element.targetTag[i] = readBits(4);
			if (element.targetIsPair[i] != 0)
			{
				element.applyLeft[i] = readBit();
				element.applyRight[i] = readBit();
			}
			if (element.applyLeft[i] != 0 && element.applyRight[i] != 0)
				element.gainListCount++;
		}
		element.domain = readBit();
		element.gainSign = readBit();
		element.gainScale = readBits(2);
		// The channel data is decoded first because the per-band loop below reads its layout and
		// codebooks.
		decodeFrame(element.channel, 0, null);
		applyScaleFactors(element.channel);
		for (int list = 0; list < element.gainListCount; list++)
		{
			final boolean independent = element.independentSwitch != 0;
			if (!independent)
			{
				// In dependent mode, list 0 is always per-band; later lists read a flag choosing a
				// common gain or per-band gains.
				if (list == 0)
				{
					element.commonGainPresent[0] = 0;
				}
				else
				{
					element.commonGainPresent[list] = readBit();
				}
			}
			if (independent || element.commonGainPresent[list] != 0)
			{
				// List 0 gets zero gain without reading bits; other gains are a Huffman value
				// minus 60.
				if (list == 0)
				{
					element.commonGains[0] = 0;
				}
				else
				{
					element.commonGains[list] = decodeHuffman(0) - 60;
				}
			}
			else
				for (int group = 0; group < element.channel.layout.groupCount; group++)
					for (int band = 0; band < element.channel.layout.maxBand; band++)
						if (element.channel.codebooks[group][band] != 0)
							if (list == 0)
								element.gainCodes[0][group][band] = 0;
							else
								element.gainCodes[list][group][band] = decodeHuffman(0) - 60;
		}
	}
}
