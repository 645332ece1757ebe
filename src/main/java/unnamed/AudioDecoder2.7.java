package unnamed;

/**
 * Decoder state for channel elements: per-element slots, bit reader fields and static tables that
 * initTables builds once and all instances share.
 */
public class AudioDecoder2 extends AudioDecoder {

	// Block slots for each channel
	private ChannelState[] blocksChannel0 = new ChannelState[16];
	private ChannelState[] blocksChannel1 = new ChannelState[16];
	private ChannelState[] backBlocks = new ChannelState[16];

	// Bitstream state
	private int bitIndex;
	private int bitOffset;
	private int bitCount;
	private byte[] buffer;
	private long channelSeqB;

	private static final int[] bandWidthTableA = new int[]{41, 41, 47, 49, 49, 51, 47, 47, 43, 43, 43, 40};
	private static final int[] bandLimits = new int[]{12, 12, 12, 14, 14, 14, 15, 15, 15, 15, 15, 15};
	private static final int[] bandOffsetTable;

	private static float[][][] sineWindows;
	private static float[][][] flatWindows;
	private static float[][][] shortWindows;
	private static float[][][] scaleA;
	private static float[][] cosTables;

	private float[][] prevSpectrum = new float[12][1024];
	private float[][] curSpectrum = new float[12][1024];
	private float[][] outSpectrum = new float[12][1024];

	// Channel decoder instances
	private GranuleDecoder[] channelDecoders = new GranuleDecoder[2];
	private ChannelPairBlock[] blockDecoders = new ChannelPairBlock[2];
	private CoupledBlock[] coupledBlocks = new CoupledBlock[1];

	// Channel mapping
	private int[] channelMapA = new int[16];
	private int[] channelMapB = new int[16];
	private int[] channelMapC = new int[16];
	private int monoCount;
	private int pairCount;
	private int bitsRemaining;

	// Noise generator state for the two channels of a pair
	private long[] bitBuf1 = new long[1];
	private long[] bitBuf2 = new long[1];

	private int blockCounter;

	private static float[] dequantTable;

	private int outputLimit;

	private static float[][] dctCoefs;

	public int[] ratesUp = new int[]{2, 4, 8};
	public int[] ratesDown = new int[]{-4, -8, -16};

	private static boolean initialized;

	/**
	 * Decodes one channel-pair element. It reads the tag, an optional shared band layout and
	 * stereo mode, and both channels' scales. Each band is then either noise-filled or
	 * dequantised, with intensity, mid/side or independent handling.
	 */
	private final void decodeStereoPair() {
		// Sized 8 groups by 53 bands, so groupCount and bandCount must stay within these bounds.
		int[][] errA = new int[8][53];
		int[][] errB = new int[8][53];

		blockCounter++;

		int ch = readBits(4);
		channelMapB[ch] = pairCount++;
		// Only two pair slots exist. The counter is incremented before this check, so a third pair
		// element throws rather than indexing past blockDecoders.
		if (pairCount > 2) throw new ArrayIndexOutOfBoundsException();

		ChannelPairBlock bd = blockDecoders[channelMapB[ch]];
		ChannelInfo a = bd.right;
		ChannelInfo b = bd.left;
		BandLayout bl = bd.layout;


		bd.tag = ch;
		bd.commonWindow = readBit();
		bd.stereoMode = 0;

		if (bd.commonWindow != 0) {
			readBandInfo(bl);
			prepareBands(bl);

			bd.stereoMode = readBits(2);

			if (bd.stereoMode == 1) {
				for (int i = 0; i < bl.groupCount; i++) {
					for (int j = 0; j < bl.maxBand; j++) {
						bd.stereoFlags[i][j] = readBit();
					}
				}
			}
		}

		readChannelScales(b, bd.commonWindow, bl);
		readChannelScales(a, bd.commonWindow, bl);

		// Noise energy starts from global gain and accumulates noiseEnergyDeltas band by band
		// across the element, so the band visiting order changes the result.
		int scaleA = b.globalGain - 90 - 256;
		int scaleB = a.globalGain - 90 - 256;

		if (bd.commonWindow != 0) {
			int bandGroupStart = 0;
			for (int i = 0; i < bl.groupCount; i++) {
				for (int j = 0; j < bl.bandCount; j++) {
					for (int k = bandGroupStart; k < bandGroupStart + bl.groupLengths[i]; k++) {
						int band = codeToSign(a.codebooks[i][j]);
						// Mid/side is taken only when stereo mode is nonzero, the band has no
						// intensity codebook, and either the band flag is set or mode 2 applies to
						// every band.
						if ((bd.stereoMode < 1) || (band != 0) || ((bd.stereoFlags[i][j] == 0) && (bd.stereoMode != 2))) {
							if (band != 0) {
								// In mode 1 the flag flips the intensity sign: flag 1 gives 1 - 2
								// = -1.
								if (bd.stereoMode == 1) band *= 1 - (2 * bd.stereoFlags[i][j]);

								// Clamped to 0..255 because the value indexes dequantTable.
								a.scaleFactors[i][j] = b.scaleFactors[i][j] - a.intensityOffsets[i][j];
								if (a.scaleFactors[i][j] < 0) a.scaleFactors[i][j] = 0;
								if (a.scaleFactors[i][j] > 255) a.scaleFactors[i][j] = 255;

								if (b.scaleFactors[i][j] < 0) b.scaleFactors[i][j] = 0;
								if (b.scaleFactors[i][j] > 255) b.scaleFactors[i][j] = 255;

								// Codebook 13 marks a band filled with scaled noise
								if (b.codebooks[i][j] == 13) {
									scaleA += b.noiseEnergyDeltas[i][j];
									errA[i][j] = scaleA;

									int bw = bl.bandOffsets[j + 1] - bl.bandOffsets[j];
									fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], bitBuf1);

									// The gain doubles every 4 steps: an energy of 8 gives 2^2 =
									// 4.0.
									float bScale = (float) Math.pow(2, (0.25 * (float) errA[i][j]));

									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										// The second channel is derived from the first's raw noise
										// before that noise is scaled. Swapping these two lines
										// would apply the gain twice.
										a.spectrum[k][n] = band * dequantTable[a.scaleFactors[i][j]] * b.spectrum[k][n];
										b.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										// Reads the first channel before its own dequantisation,
										// so each channel gets its own scale factor exactly once.
										a.spectrum[k][n] = band * dequantTable[a.scaleFactors[i][j]] * b.spectrum[k][n];
										b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									}
								}
							} else {
								if (b.codebooks[i][j] == 13) {
									scaleA += b.noiseEnergyDeltas[i][j];
									errA[i][j] = scaleA;

									int bw = bl.bandOffsets[j + 1] - bl.bandOffsets[j];
									fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], bitBuf1);

									float bScale = (float) Math.pow(2, (0.25 * (float) errA[i][j]));

									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										b.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									}
								}

								if (a.codebooks[i][j] == 13) {
									scaleB += a.noiseEnergyDeltas[i][j];
									errB[i][j] = scaleB;

									int bw = bl.bandOffsets[j + 1] - bl.bandOffsets[j];
									fillNoiseVector(a.spectrum[k], bl.bandOffsets[j], bl.bandOffsets[j + 1], bitBuf2);

									float bScale = (float) Math.pow(2, (0.25 * (float) errB[i][j]));

									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];
									}
								}
							}
						} else {
							if (b.codebooks[i][j] == 13) {
								scaleA += b.noiseEnergyDeltas[i][j];
								errA[i][j] = scaleA;
								scaleB += a.noiseEnergyDeltas[i][j];
								errB[i][j] = scaleB;

								int bw = bl.bandOffsets[j + 1] - bl.bandOffsets[j];
								fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], bitBuf1);

								float bScale = (float) Math.pow(2, (0.25 * (float) errA[i][j]));
								float aScale = (float) Math.pow(2, (0.25 * (float) errB[i][j]));

								// Both channels share the same noise, each with its own energy
								for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
									// Copies the noise before the first channel is scaled, so both
									// channels carry the same pattern with separate energies.
									a.spectrum[k][n] = aScale * b.spectrum[k][n];
									b.spectrum[k][n] *= bScale;
								}
							} else {
								// Scale, then convert mid/side to left/right
								for (int n = bl.bandOffsets[j]; n < bl.bandOffsets[j + 1]; n++) {
									b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];

									// tmp holds the difference because b is overwritten first. For
									// example, b=3 and a=1 give b=4 and a=2.
									float tmp = b.spectrum[k][n] - a.spectrum[k][n];
									b.spectrum[k][n] = b.spectrum[k][n] + a.spectrum[k][n];
									a.spectrum[k][n] = tmp;
								}
							}
						}
					}
				}
				// Advances by window count only after all bands, so k covers the windows of group
				// i.
				bandGroupStart += bl.groupLengths[i];
			}
		} else {
			// Without a common window, each channel is scaled with its own layout.
			int plus = 0;

			for (int i = 0; i < b.layout.groupCount; i++) {
				for (int j = 0; j < b.layout.bandCount; j++) {
					for (int k = plus; k < (plus + b.layout.groupLengths[i]); k++) {
						if (b.codebooks[i][j] == 13) {
							scaleA += b.noiseEnergyDeltas[i][j];
							errA[i][j] = scaleA;

							int bw = b.layout.bandOffsets[j + 1] - b.layout.bandOffsets[j];
							fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], bitBuf1);

							float bScale = (float) Math.pow(2, (0.25 * (float) errA[i][j]));

							for (int n = b.layout.bandOffsets[j]; n < b.layout.bandOffsets[j + 1]; n++) {
								b.spectrum[k][n] *= bScale;
							}
						} else {
							for (int n = b.layout.bandOffsets[j]; n < b.layout.bandOffsets[j + 1]; n++) {
								b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
							}
						}
					}
				}
				plus += b.layout.groupLengths[i];
			}

			plus = 0;

			for (int i = 0; i < a.layout.groupCount; i++) {
				for (int j = 0; j < a.layout.bandCount; j++) {
					for (int k = plus; k < (plus + a.layout.groupLengths[i]); k++) {
						if (a.codebooks[i][j] == 13) {
							scaleB += a.noiseEnergyDeltas[i][j];
							errB[i][j] = scaleB;

							int bw = a.layout.bandOffsets[j + 1] - a.layout.bandOffsets[j];
							fillNoiseVector(a.spectrum[k], bl.bandOffsets[j], bl.bandOffsets[j + 1], bitBuf2);

							float bScale = (float) Math.pow(2, (0.25 * (float) errB[i][j]));

							for (int n = a.layout.bandOffsets[j]; n < a.layout.bandOffsets[j + 1]; n++) {
								a.spectrum[k][n] *= bScale;
							}

						} else {
							for (int n = a.layout.bandOffsets[j]; n < a.layout.bandOffsets[j + 1]; n++) {
								a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];
							}
						}
					}
				}
				plus += a.layout.groupLengths[i];
			}

		}
	}

	/**
	 * Reads and discards a data element: tag, alignment flag, byte count and payload.
	 */
	private final void readPacketData() {
		// The largest count is 255 + 255 = 510, which fits this buffer.
		byte[] data = new byte[4000];

		readBits(4);
		int alignFlag = readBit();

		int count = readBits(8);
		// 255 is an escape: a second byte is added, so 255 followed by 10 gives 265.
		if (count == 255) {
			count += readBits(8);
		}

		if (alignFlag != 0) {
			advance();
		}

		for (int i = 0; i < count; i++) {
			data[i] = (byte) readBits(8);
		}
	}

	private final void decodeSingleChannel() {
		int ch = readBits(4);

		channelMapC[ch] = bitsRemaining++;
		// There is a single coupled slot; a second such element throws.
		if (bitsRemaining > 1) throw new ArrayIndexOutOfBoundsException();

		CoupledBlock cb = coupledBlocks[channelMapC[ch]];
		cb.tag = ch;

		readChannelScales(cb.channel, 0, null);
		prepareCoupling(cb.channel);
	}

	private final void decodeMonoChannel() {
		int ch = readBits(4);

		channelMapA[ch] = monoCount++;
		// There are two mono slots; a third mono element throws.
		if (monoCount > 2) throw new ArrayIndexOutOfBoundsException();

		GranuleDecoder info = channelDecoders[channelMapA[ch]];
		info.tag = ch;

		readChannelScales(info.channel, 0, null);
		prepareCoupling(info.channel);
	}

	/**
	 * A refill is triggered only once the count drops below zero.
	 */
	private final void consumeBits(int count) {
		bitCount -= count;
		if (bitCount < 0) {
			refillBits();
		}
	}

	public static void initTables() {
		// The flag is set before building, so any later call returns at once.
		if (initialized) return;
		initialized = true;
		initConstants();
		initTupleTables();
		initPowTable();
		initScaleTable();
		initPowerTable();
		initWindows();
		initSineTable();
	}

	/**
	 * Apply an all-pole filter in place to one row of audio data.
	 *
	 *   direction > 0: forward pass
	 *   direction < 0: backward pass
	 *
	 * For each sample n and each k = 1..order with n-k >= 0:
	 *   data[channel][offset + n] -= coefs[k] * data[channel][offset + n - k]
	 * (mirrored for the backward pass).
	 */
	private final void applyFilter(final float [][] data, final int channel, final int offset,
			final int length, final int direction, final float [] coefs, final int order) {
		// The pass is recursive: it reads earlier samples already filtered in place. A direction
		// of 0 leaves the data unchanged.
		if (direction > 0) {
			for (int n = 0; n < length; n++) {
				for (int k = 1; k <= order; k++) {
					if (n - k >= 0) {
						data[channel][offset + n] -= coefs[k] * data[channel][offset + n - k];
					}
				}
			}
		}
		// This pass walks from the last sample back, reading later samples. The first order
		// samples visited get fewer taps at the edge.
		if (direction < 0) {
			for (int n = 0; n < length; n++) {
				for (int k = 1; k <= order; k++) {
					if (n - k >= 0) {
						data[channel][offset + length - 1 - n] -= coefs[k] * data[channel][offset + length - 1 - n + k];
					}
				}
			}
		}
	}

	/**
	 * Compute filter coefficients from quantized indices.
	 *
	 * Algorithm:
	 * 1. Pick sign masks from the difference of resolution and compression
	 * 2. Sign-extend the indices using those masks
	 * 3. Build the coefficients by iterative step-up recursion
	 */
	private final void computeLpc(final int blockN, final int channelN, final int blockType,
			final int[] indices, final float[] out) {
		final int MAX = 33;
		int[] adjusted = new int[MAX];
		float[] workBuf = new float[MAX + 1];

		// Sign bit and sign extension for the index width
		final int blockDiff = (channelN - blockType);
		// blockDiff must be 2..4 to index these tables. With blockDiff 3, mask 4 and offset -8
		// turn index 5 into 5 | -8 = -3.
		final int escMask = ratesUp[blockDiff - 2];
		final int escOffset = ratesDown[blockDiff - 2];

		// Sign-extend indices
		for (int i = 0; i < blockN; i++) {
			if ((indices[i] & escMask) != 0) adjusted[i] = indices[i] | escOffset;
			else adjusted[i] = indices[i];
		}

		// Initialize: out[0]=1, rest=0
		out[0] = 1.0f;
		for (int i = 1; i <= blockN; i++) {
			out[i] = 0.0f;
		}

		// Coefficient lookup table, indexed by channelN-3
		final float[] lpcTbl = dctCoefs[channelN - 3];

		for (int i = 1; i <= blockN; i++) {
			workBuf[0] = 1.0f;
			workBuf[i + 1] = 0.0f;

			// The +8 shifts signed indices, at least -8, to zero-based table positions.
			final float lpcVal = lpcTbl[adjusted[i - 1] + 8];

			// Each step reads out[i-j] while earlier entries change, so new values go to workBuf
			// and are copied back afterward.
			for (int j = 1; j < i; j++) {
				workBuf[j] = out[j] + lpcVal * out[i - j];
			}
			for (int j = 0; j < i; j++) {
				out[j] = workBuf[j];
			}
			out[i] = lpcVal;
		}
	}

	private final void readChannelResidue(final ChannelInfo info, final BandLayout bandInfo) {
		float[] fwkA = new float[21];
		do {
			for (int group = 0; group < bandInfo.windowCount; group++) {
				int bottom = bandInfo.bandCount;

				for (int band = 0; band < info.filterCounts[group]; band++) {
					int top = bottom;
					// Filters are laid out from the top band downward. Each one spans
					// filterLengths bands below the previous one, stopping at 0.
					bottom = Math.max(top - info.filterLengths[group][band], 0);
					// The stream order is capped at maxFilterOrder.
					final int order = Math.min(info.filterOrders[group][band], info.maxFilterOrder);

					if (order != 0) {
						computeLpc(order, info.coefResolutions[group] + 3, info.coefCompression[group][band],
								info.filterCoefs[group][band], fwkA);

						// Band limits are clamped to both maxFilterBand and maxBand before the
						// offset lookup.
						final int bi0 = bandInfo.bandOffsets[Math.min(Math.min(bottom, info.maxFilterBand), bandInfo.maxBand)];
						final int count;

						// An empty or inverted range is skipped.
						if ((count = bandInfo.bandOffsets[Math.min(Math.min(top, info.maxFilterBand), bandInfo.maxBand)] - bi0) > 0) {
							// Filter runs backward when the direction flag is set
							final int direction = (info.filterDirections[group][band] != 0) ? -1 : 1;
							applyFilter(info.spectrum, group, bi0, count, direction, fwkA, order);
						}
					}
				}
			}

		} while (outputLimit != 0);

		info.filterApplied = 1;
	}
}
