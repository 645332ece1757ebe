package unnamed;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The audio output of a media clock: pulls PCM from each playing stream, adds it up and writes
 * it to a Java Sound line while the clock runs. The line takes the format of the first stream;
 * a stream of another format is left out. The samples played drive the clock.
 */
public class AudioMixer implements Runnable {
	private final Options clock;
	private final Vector streams = new Vector();
	private volatile SourceDataLine line;
	private AudioHeader format;
	private Thread thread;
	private volatile boolean closed;

	public AudioMixer(Options clock) {
		this.clock = clock;
	}

	public synchronized void add(Playable stream) {
		streams.addElement(stream);
		if (thread == null) {
			thread = new Thread(this, "AudioMixer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Sample frames the line has played. */
	public long framePosition() {
		SourceDataLine output = line;
		return output == null ? 0 : output.getLongFramePosition();
	}

	public void run() {
		short[] samples = null;
		int[] sum = null;
		byte[] bytes = null;
		try {
			while (!closed) {
				if (!clock.isRunning() || streams.isEmpty()) {
					// A paused line keeps what it holds and stops counting played samples.
					SourceDataLine output = line;
					if (output != null && output.isRunning())
						output.stop();
					Thread.sleep(10);
					continue;
				}
				if (line == null) {
					if (!open((Playable) streams.firstElement())) {
						Thread.sleep(10);
						continue;
					}
					// 20 ms per pass.
					int length = format.sampleRate / 50 * format.getChannels();
					samples = new short[length];
					sum = new int[length];
					bytes = new byte[length * 2];
				}
				if (!line.isRunning())
					line.start();
				java.util.Arrays.fill(sum, 0);
				int filled = 0;
				Object[] playing = streams.toArray();
				for (int i = 0; i < playing.length; i++) {
					Playable stream = (Playable) playing[i];
					AudioHeader other = stream.getSink();
					int count = other == null || other.sampleRate != format.sampleRate
							|| other.stereo != format.stereo ? -1 : stream.read(samples, 0, samples.length);
					if (count < 0)
						streams.removeElement(stream);
					for (int j = 0; j < count; j++)
						sum[j] += samples[j];
					filled = Math.max(filled, count);
				}
				for (int j = 0; j < filled; j++) {
					int value = Math.max(-32768, Math.min(32767, sum[j]));
					bytes[2 * j] = (byte) value;
					bytes[2 * j + 1] = (byte) (value >> 8);
				}
				line.write(bytes, 0, filled * 2);
				if (streams.isEmpty())
					stopLine();
			}
		} catch (Exception e) {
			System.err.println("Audio output stopped: " + e);
		} finally {
			stopLine();
		}
	}

	/**
	 * Opens the line in the stream's format; false drops the stream when no line takes it, and
	 * keeps it while it reports no format yet.
	 */
	private boolean open(Playable stream) {
		format = stream.getSink();
		if (format == null)
			return false;
		AudioFormat audioFormat = format.toAudioFormat();
		try {
			SourceDataLine output = AudioSystem.getSourceDataLine(audioFormat);
			output.open(audioFormat, format.totalSize() / 5);
			output.start();
			line = output;
		} catch (Exception e) {
			System.err.println("No audio line for " + audioFormat + ": " + e.getMessage());
			streams.removeElement(stream);
			return false;
		}
		clock.setAudioRate(format.sampleRate);
		return true;
	}

	private void stopLine() {
		SourceDataLine output = line;
		if (output == null)
			return;
		output.drain();
		clock.setAudioRate(0);
		line = null;
		output.close();
	}

	public void close() {
		closed = true;
		Thread running = thread;
		if (running != null) {
			try {
				running.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
