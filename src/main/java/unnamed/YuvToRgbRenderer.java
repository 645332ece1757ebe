/*
 * Converts planar 8-bit YUV frames into packed ARGB ints using per-sample lookup tables in 16.16
 * fixed point; init must run before either renderBlock, because pixel reads the tables it fills.
 */
package unnamed;

/**
 * YUV 4:2:0 to ARGB converter in plain Java (ITU-R BT.601, video range). Each chroma sample
 * serves a 2x2 block of luma samples.
 */
public class YuvToRgbRenderer extends FrameRenderer {
	// Per-sample terms in 16.16 fixed point, indexed by the 8-bit sample value.
	private int[] lumaTerm;
	private int[] redFromV;
	private int[] greenFromU;
	private int[] greenFromV;
	private int[] blueFromU;

	public void init() {
		lumaTerm = new int[256];
		redFromV = new int[256];
		greenFromU = new int[256];
		greenFromV = new int[256];
		blueFromU = new int[256];
		for (int i = 0; i < 256; i++) {
			// Luma is offset by 16 and chroma by 128, so Y=16 with U=V=128 adds nothing and gives
			// black, while Y=235 gives about 255.0 in fixed point.
			lumaTerm[i] = (int) Math.round(1.164383 * 65536 * (i - 16));
			redFromV[i] = (int) Math.round(1.596027 * 65536 * (i - 128));
			greenFromU[i] = (int) Math.round(-0.391762 * 65536 * (i - 128));
			greenFromV[i] = (int) Math.round(-0.812968 * 65536 * (i - 128));
			blueFromU[i] = (int) Math.round(2.017232 * 65536 * (i - 128));
		}
	}

	public void renderBlock(int dispWidth, int dispHeight, int frameWidth, int frameHeight,
			byte[] yPlane, byte[] uPlane, byte[] vPlane, int[] argb) {
		// Rounds up for odd widths: a 5-pixel row has 3 chroma samples.
		int chromaWidth = (frameWidth + 1) / 2;
		// Only the overlap of the display and frame sizes is written; the output stride is
		// dispWidth, the input stride frameWidth.
		for (int row = 0; row < dispHeight && row < frameHeight; row++) {
			for (int col = 0; col < dispWidth && col < frameWidth; col++) {
				// Halving row and column maps each 2x2 luma block to one chroma sample.
				int c = (row >> 1) * chromaWidth + (col >> 1);
				argb[row * dispWidth + col] = pixel(yPlane[row * frameWidth + col] & 0xFF, uPlane[c] & 0xFF,
						vPlane[c] & 0xFF);
			}
		}
	}

	public void renderBlock(int dispWidth, int dispHeight, int frameWidth, int frameHeight,
			int[] yPlane, int[] uPlane, int[] vPlane, int[] argb) {
		int chromaWidth = (frameWidth + 1) / 2;
		for (int row = 0; row < dispHeight && row < frameHeight; row++) {
			for (int col = 0; col < dispWidth && col < frameWidth; col++) {
				int c = (row >> 1) * chromaWidth + (col >> 1);
				argb[row * dispWidth + col] = pixel(yPlane[row * frameWidth + col] & 0xFF, uPlane[c] & 0xFF,
						vPlane[c] & 0xFF);
			}
		}
	}

	private int pixel(int y, int u, int v) {
		// Adding one half (32768) before the shift in clamp rounds to nearest: Y=235 gives
		// 16711672 + 32768, which shifts to 255.
		int luma = lumaTerm[y] + 32768;
		return 0xFF000000 | clamp(luma + redFromV[v]) << 16 | clamp(luma + greenFromU[u] + greenFromV[v]) << 8
				| clamp(luma + blueFromU[u]);
	}

	private static int clamp(int fixed) {
		// The arithmetic shift floors negative sums, which then clamp to 0.
		int value = fixed >> 16;
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}
}
