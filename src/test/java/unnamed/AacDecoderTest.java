/*
 * Checks decoder pieces against reference computations in double precision. Inner ChannelInfo and
 * ChannelState objects and the setInput method are reached by reflection. Spectra come from seeded
 * Random, so every run feeds the same input, and outputs are compared within per-test tolerances.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

/**
 * The parts of the AAC decoder that need none of its (hidden) tables, each against a direct
 * computation: the inverse MDCT, the bit reader, and windowing with overlap-add to 16-bit PCM.
 */
public class AacDecoderTest {

	private final AacDecoder decoder = new AacDecoder();

	public AacDecoderTest() {
		// JUnit makes a new instance for each test method, so the window setup runs before every
		// test.
		AacDecoder.initWindows();
	}

	// N/2 coefficients to N samples: (2/N) sum X[k] cos(2 pi/N (n + n0)(k + 1/2)), n0 = (N/2 + 1)/2
	private static double[] directImdct(float[] spec, int n) {
		double[] out = new double[n];
		// The integer n / 2 is taken first: n=2048 gives n0 = 512.5, n=256 gives 64.5.
		double n0 = (n / 2 + 1) / 2.0;
		for (int i = 0; i < n; i++) {
			double s = 0;
			for (int k = 0; k < n / 2; k++)
				s += spec[k] * Math.cos(2 * Math.PI / n * (i + n0) * (k + 0.5));
			out[i] = 2.0 / n * s;
		}
		return out;
	}

	private static float[] randomSpectrum(int size, long seed, double scale) {
		// A fixed seed makes each spectrum repeatable; scale sets the standard deviation of the
		// Gaussian values.
		Random r = new Random(seed);
		float[] spec = new float[size];
		for (int k = 0; k < size; k++)
			spec[k] = (float) (r.nextGaussian() * scale);
		return spec;
	}

	private static double sine(int n, int size) {
		// Sample n of a sine window of length size, sampled at half-sample centres.
		return Math.sin(Math.PI / size * (n + 0.5));
	}

	// Kaiser-Bessel-derived window of the long block (alpha 4)
	private static double[] kbdLong() {
		int size = 2048;
		double[] kaiser = new double[size / 2 + 1];
		double total = 0;
		for (int j = 0; j <= size / 2; j++) {
			// t runs from -1 at j=0 through 0 at j=512 to 1 at j=1024.
			double t = (j - size / 4.0) / (size / 4.0);
			kaiser[j] = besselI0(Math.PI * 4 * Math.sqrt(1 - t * t));
			total += kaiser[j];
		}
		double[] w = new double[size];
		double sum = 0;
		for (int j = 0; j < size / 2; j++) {
			sum += kaiser[j];
			// Each rising value is the square root of the running Kaiser sum over the total,
			// mirrored so that w[j] equals w[2047 - j].
			w[j] = w[size - 1 - j] = Math.sqrt(sum / total);
		}
		return w;
	}

	private static double besselI0(double x) {
		double term = 1, sum = 1;
		for (int k = 1; k < 60; k++) {
			// Each power-series term is the previous one times (x/2k) squared; 59 terms are
			// summed.
			term *= (x / 2 / k) * (x / 2 / k);
			sum += term;
		}
		return sum;
	}

	private AudioDecoder2.ChannelInfo channel() throws Exception {
		// The constructor is looked up with two AudioDecoder2 parameters and given the decoder for
		// both; setAccessible opens it to the test.
		Constructor<AudioDecoder2.ChannelInfo> c = AudioDecoder2.ChannelInfo.class
				.getDeclaredConstructor(AudioDecoder2.class, AudioDecoder2.class);
		c.setAccessible(true);
		return c.newInstance(decoder, decoder);
	}

	private AudioDecoder2.ChannelState output() throws Exception {
		Constructor<AudioDecoder2.ChannelState> c = AudioDecoder2.ChannelState.class
				.getDeclaredConstructor(AudioDecoder2.class, AudioDecoder2.class);
		c.setAccessible(true);
		return c.newInstance(decoder, decoder);
	}

	private static short clamp(double v) {
		// Rounds, then clamps to 16-bit range: 40000.4 becomes 32767.
		long r = Math.round(v);
		return (short) Math.max(-32768, Math.min(32767, r));
	}

	@Test
	public void inverseMdctOfLongAndShortBlocks() {
		for (int n : new int[] {2048, 256}) {
			float[] spec = randomSpectrum(n / 2, n, 1000);
			float[] got = new float[n];
			decoder.inverseMdct(spec, got, n);
			double[] want = directImdct(spec, n);
			double err = 0, energy = 0;
			for (int i = 0; i < n; i++) {
				err += (got[i] - want[i]) * (got[i] - want[i]);
				energy += want[i] * want[i];
			}
			// The measure is the root of error energy over signal energy, so it does not depend on
			// the scale of 1000.
			assertTrue("N=" + n + " relative error " + Math.sqrt(err / energy), Math.sqrt(err / energy) < 1e-5);
		}
	}

	@Test
	public void bitReaderReadsMsbFirstAndPadsWithOnes() throws Exception {
		byte[] data = new byte[40];
		new Random(7).nextBytes(data);
		Method setInput = AudioDecoder2.class.getDeclaredMethod("setInput", byte[].class, int.class, int.class);
		setInput.setAccessible(true);
		// bytes 3..34 fill whole 32-bit refills; 3..36 end in a partial one
		for (int end : new int[] {35, 37}) {
			setInput.invoke(decoder, data, 3, end);
			int pos = 3 * 8;
			int[] widths = {1, 7, 13, 3, 24, 5, 16, 2, 31, 9, 11, 4, 17, 8, 20, 6, 19};
			for (int round = 0; pos < end * 8; round++) {
				// The width is cut at the end of input: with end 35, the 256 bits from bit 24 end
				// exactly at bit 280.
				int w = Math.min(widths[round % widths.length], end * 8 - pos);
				long want = 0;
				for (int i = 0; i < w; i++, pos++)
					want = want << 1 | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
				// peekBits must return the same value as the following readBits, so it must not
				// advance.
				assertEquals("peek at bit " + (pos - w), want, decoder.peekBits(w));
				assertEquals("read at bit " + (pos - w), want, decoder.readBits(w));
			}
		}
		// past the end of the input every bit reads 1
		setInput.invoke(decoder, data, 3, 35);
		// These 32 reads use up the 256 bits of bytes 3 to 34; every later bit must read 1, so 12
		// bits give 0xfff.
		for (int i = 0; i < 32; i++)
			decoder.readBits(8);
		assertEquals(1, decoder.readBit());
		assertEquals(0xfff, decoder.readBits(12));
	}

	@Test
	public void longWindowsOverlapAddIntoClampedPcm() throws Exception {
		// three frames: sine window, then a switch to the KBD window, then KBD again
		AudioDecoder2.ChannelInfo ch = channel();
		AudioDecoder2.ChannelState out = output();
		double[] kbd = kbdLong();
		// Shape 0 is the sine window and 1 the KBD window, as used for the expected rise and fall
		// below.
		int[] shapes = {0, 1, 1};
		double[] previous = new double[2048];
		for (int frame = 0; frame < 3; frame++) {
			// the last frame is loud enough to clip
			float[] spec = randomSpectrum(1024, 100 + frame, frame == 2 ? 2e6 : 2e4);
			System.arraycopy(spec, 0, ch.spectrum[0], 0, 1024);
			ch.layout.windowSequence = 0;
			ch.layout.windowCount = 1;
			ch.layout.windowShape = shapes[frame];
			int prevShape = frame == 0 ? 0 : shapes[frame - 1];
			decoder.synthesize(ch, ch.layout, prevShape);
			decoder.overlapAdd(ch.output, out);
			double[] x = directImdct(spec, 2048);
			boolean clipped = false;
			for (int i = 0; i < 1024; i++) {
				// The rising half uses the previous frame's shape and adds to the tail kept from
				// that frame.
				double rise = prevShape == 0 ? sine(i, 2048) : kbd[i];
				double want = previous[i] + rise * x[i];
				clipped |= Math.abs(want) > 32768;
				// A tolerance of 1 allows for rounding in the decoder's float path.
				assertEquals("frame " + frame + " sample " + i, clamp(want), out.samples[i], 1);
			}
			// Only the frame scaled by 2e6 may exceed 16-bit range.
			assertEquals(frame == 2, clipped);
			for (int i = 0; i < 1024; i++) {
				double fall = shapes[frame] == 0 ? sine(i + 1024, 2048) : kbd[i + 1024];
				// The falling half uses this frame's shape and is kept for the next frame's
				// overlap.
				previous[i] = fall * x[i + 1024];
			}
		}
	}

	@Test
	public void eightShortWindowsOverlapInsideTheBlock() throws Exception {
		AudioDecoder2.ChannelInfo ch = channel();
		ch.layout.windowSequence = 2;
		ch.layout.windowCount = 8;
		ch.layout.windowShape = 0;
		double[] want = new double[2048];
		for (int w = 0; w < 8; w++) {
			float[] spec = randomSpectrum(128, 200 + w, 3000);
			System.arraycopy(spec, 0, ch.spectrum[w], 0, 128);
			double[] x = directImdct(spec, 256);
			for (int i = 0; i < 256; i++)
				want[448 + 128 * w + i] += sine(i, 256) * x[i];
		}
		decoder.synthesize(ch, ch.layout, 0);
		for (int i = 0; i < 2048; i++)
			assertEquals("sample " + i, want[i], ch.output[i], 1e-3 + 1e-4 * Math.abs(want[i]));
	}
}
