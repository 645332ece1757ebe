// Stand-in for a sound device (this machine has no audio mixer): a Java Sound mixer provider whose
// mixer offers a SourceDataLine that writes 16-bit PCM to the WAV file named by the system
// property "wavline.file" (nothing is written without it) and takes as long as the sound lasts,
// so the program's Java Sound code runs unchanged. Registered in
// META-INF/services/javax.sound.sampled.spi.MixerProvider.
package wavline;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers one Java Sound mixer with one source-line kind that accepts only 16-bit little-endian
 * signed PCM. If a file is named, each write appends the audio and rewrites the WAV header sizes.
 * Writes are paced against a running playedUntil clock, and frame positions count the frames
 * written.
 */
public class WavMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("WAV file", "stubs", "Writes the PCM to a WAV file", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("Not this provider's mixer: " + info);
		return new WavMixer();
	}

	static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

	/** What the mixer and its line share: no controls, no line events. */
	abstract static class PlainLine implements Line {
		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls");
		}

		/**
		 * Listeners are dropped, so no OPEN, CLOSE, START or STOP events arrive as they would from
		 * a real line.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static class WavMixer extends PlainLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE_INFO);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("Not supported: " + info);
			return new WavLine();
		}

		public int getMaxLines(Line.Info info) {
			return NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("No synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		public boolean isOpen() {
			return true;
		}
	}

	static final int NOT_SPECIFIED = AudioSystem.NOT_SPECIFIED;

	/** The line: each write is appended to the file and returns once its sound has lasted. */
	static class WavLine extends PlainLine implements SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private RandomAccessFile file;
		private volatile long frames;
		private long dataBytes;
		private long playedUntil;
		private volatile boolean open;
		private volatile boolean running;

		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			if (format.getSampleSizeInBits() != 16 || format.isBigEndian()
					|| !AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()))
				throw new IllegalArgumentException("Only 16-bit little-endian signed PCM: " + format);
			this.format = format;
			this.bufferSize = bufferSize;
			String name = System.getProperty("wavline.file");
			try {
				if (name != null) {
					file = new RandomAccessFile(name, "rw");
					file.setLength(0);
					writeHeader();
				}
			} catch (IOException e) {
				throw new LineUnavailableException("Cannot write " + name + ": " + e.getMessage());
			}
			frames = 0;
			playedUntil = System.nanoTime();
			open = true;
		}

		public void open(AudioFormat format) throws LineUnavailableException {
			open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
		}

		/**
		 * A real data line opens here with a default format; this stub throws instead.
		 */
		public void open() throws LineUnavailableException {
			throw new LineUnavailableException("A format is needed");
		}

		private void writeHeader() throws IOException {
			int channels = format.getChannels();
			int rate = (int) format.getSampleRate();
			file.seek(0);
			file.writeBytes("RIFF");
			file.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
			file.writeBytes("WAVEfmt ");
			file.writeInt(Integer.reverseBytes(16));
			file.writeShort(Short.reverseBytes((short) 1));
			file.writeShort(Short.reverseBytes((short) channels));
			file.writeInt(Integer.reverseBytes(rate));
			file.writeInt(Integer.reverseBytes(rate * channels * 2));
			file.writeShort(Short.reverseBytes((short) (channels * 2)));
			file.writeShort(Short.reverseBytes((short) 16));
			file.writeBytes("data");
			file.writeInt(Integer.reverseBytes((int) dataBytes));
		}

		/**
		 * Unlike a real line, output does not wait for start(), and each call blocks for its own
		 * sound rather than only when the buffer is full.
		 */
		public int write(byte[] b, int off, int len) {
			if (!open)
				return 0;
			int frameSize = format.getFrameSize();
			len -= len % frameSize;
			try {
				if (file != null) {
					file.seek(44 + dataBytes);
					file.write(b, off, len);
					dataBytes += len;
					writeHeader();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write the WAV file: " + e.getMessage());
			}
			long duration = (long) (len / frameSize * 1e9 / format.getFrameRate());
			playedUntil = Math.max(playedUntil, System.nanoTime()) + duration;
			long wait = playedUntil - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
				}
			}
			frames += len / frameSize;
			return len;
		}

		/**
		 * A real line blocks here until queued data has played; this does nothing.
		 */
		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		/**
		 * Always the whole buffer, whereas a real line reports the free space left in it.
		 */
		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) frames;
		}

		public long getLongFramePosition() {
			return frames;
		}

		public long getMicrosecondPosition() {
			return (long) (frames * 1e6 / format.getFrameRate());
		}

		public float getLevel() {
			return NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return LINE_INFO;
		}

		public void close() {
			open = false;
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
			}
			file = null;
		}

		public boolean isOpen() {
			return open;
		}
	}
}
