package unnamed;

import java.util.HashSet;
import java.util.Vector;

/**
 * The media clock of a presentation, in milliseconds of media time. It stands still until play
 * and while paused. While an audio stream plays, the mixer's output position drives it, else the
 * wall clock does. Each stream's decoder waits on it for the time of its next access unit; the
 * waiters of a stream can be released while the stream closes.
 */
public class Options {
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int SEEK = 3;

	private final boolean seekable;
	private boolean running;
	// Media time at the reference point, and where the wall clock and the mixer were then.
	private long mediaBase;
	private long wallBase;
	private long framesBase;
	// Sample rate of the mixer output while audio drives the clock, else 0.
	private int audioRate;
	private AudioMixer mixer;
	private final HashSet released = new HashSet();
	private final Vector handlers = new Vector();

	public Options(boolean seekable) {
		this.seekable = seekable;
	}

	public synchronized long getTime() {
		if (!running)
			return mediaBase;
		if (audioRate > 0 && mixer != null)
			return mediaBase + (mixer.framePosition() - framesBase) * 1000 / audioRate;
		return mediaBase + (System.nanoTime() - wallBase) / 1000000;
	}

	private void rebase() {
		mediaBase = getTime();
		wallBase = System.nanoTime();
		framesBase = mixer == null ? 0 : mixer.framePosition();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public void play() {
		synchronized (this) {
			if (running)
				return;
			rebase();
			running = true;
			notifyAll();
		}
		fire(PLAY);
	}

	public void pause() {
		synchronized (this) {
			if (!running)
				return;
			rebase();
			running = false;
		}
		fire(PAUSE);
	}

	/** Jumps to a media time, where the presentation allows it. */
	public void seek(long time) {
		if (!seekable)
			return;
		setTime(time, -1);
		fire(SEEK);
	}

	public boolean isSeekable(int id) {
		return seekable;
	}

	private static int cascade;

	/** A new stamp for an event cascade of the scene: a field reached twice in it is updated once. */
	public static synchronized int next() {
		return ++cascade;
	}

	/** How far ahead of the clock a time is: negative once it has passed. */
	public long timeOf(long time, int id) {
		return time - getTime();
	}

	public synchronized void setTime(long time, int id) {
		rebase();
		mediaBase = time;
		notifyAll();
	}

	/** Sets the clock to a stream's time when it is off by more than the tolerance. */
	public void sync(int id, long time, long tolerance) {
		if (Math.abs(timeOf(time, id)) > tolerance)
			setTime(time, id);
	}

	/** An audio stream is primed: the mixer plays it from now on. */
	public void start(Playable stream, int id) {
		AudioMixer output;
		synchronized (this) {
			if (mixer == null)
				mixer = new AudioMixer(this);
			output = mixer;
		}
		output.add(stream);
	}

	/** Called by the mixer when its output starts (rate) or stops (0) driving the clock. */
	synchronized void setAudioRate(int rate) {
		rebase();
		audioRate = rate;
	}

	/** Waits until the clock reaches the time, or the stream's waiters are released. */
	public synchronized void advanceTo(long time, int id) {
		while (!released.contains(Integer.valueOf(id))) {
			long ahead = running ? time - getTime() : 50;
			if (ahead <= 0)
				return;
			try {
				wait(Math.min(ahead, 20));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void release(int id) {
		released.add(Integer.valueOf(id));
		notifyAll();
	}

	public synchronized void acquire(int id) {
		released.remove(Integer.valueOf(id));
	}

	public void addHandler(EventHandler handler, int id) {
		handlers.addElement(handler);
	}

	private void fire(int event) {
		long time = getTime();
		for (int i = 0; i < handlers.size(); i++)
			((EventHandler) handlers.elementAt(i)).handleEvent(event, time);
	}

	/** Stops the audio output. */
	public void close() {
		AudioMixer output;
		synchronized (this) {
			running = false;
			output = mixer;
			mixer = null;
			audioRate = 0;
			notifyAll();
		}
		if (output != null)
			output.close();
	}
}
