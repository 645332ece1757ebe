/*
 * Base audio player: a thread primes the decoder, and read serves decoded 16-bit samples, calling
 * decodeNext whenever the buffer is empty. decodeNext keeps playback on schedule. It drops blocks
 * already behind position, decodes blocks ahead of a seek target only for their state, fills
 * silence when the reader is idle or a gap appears, and applies the skew that syncTo measures.
 * Subclasses supply decodeFrame, getChunkSize and the sink, and must call setScale before start,
 * since lookahead and tolerance come from it.
 */
package unnamed;

import java.io.IOException;

/**
 * Stream player
 */
public abstract class StreamPlayer implements Playable, Runnable, Event,
		Seekable {
	public Context2 reader;
	public AudioHeader sink;
	public RawBox info;
	public Options clock;
	public int id;
	public Controller listener;
	/**
	 * Set by close and polled by the playback thread's loops.
	 */
	public volatile boolean stopped;
	public boolean finished = false;
	public short[] buffer;
	public int bufPos;
	public int bufLen;
	/**
	 * False until fillBuffer zeroes the buffer. A real decode resets it, so the next silent chunk
	 * clears the decoded samples again.
	 */
	private boolean primed;
	/**
	 * lookahead is this rounded and tolerance half of that; a scale of 23.2 gives 23 and 11.
	 */
	private float scale = 0.0f;
	public int lookahead = 0;
	/**
	 * End time expected for the next chunk; lastTimestamp is the end of the chunk last played.
	 */
	public long position = 0;
	public long lastTimestamp = -1;
	private int tolerance = 0;
	private boolean paused = false;
	private Thread thread;
	private long lastPacketTime;
	private long offset;
	private final boolean seekable;
	private float drift;
	/**
	 * Positive: the number of silent chunks still to insert. Negative: the number of chunks to
	 * skip ahead. Zero: nothing pending.
	 */
	private int skew;
	/**
	 * -1 means no pending skip target.
	 */
	private long target = -1;
	private boolean scaled;

	public StreamPlayer(Context2 reader, RawBox info, Options clock,
			Controller listener) throws IOException {
		this.reader = reader;
		this.info = info;
		this.clock = clock;
		this.listener = listener;
		id = reader.streamId;
		if (listener != null) {
			listener.attach(this);
		}
		seekable = clock.isSeekable(id);
	}

	public void setPaused(boolean value) {
		paused = value;
	}

	/**
	 * For unseekable or rate-scaled streams, turns the clock distance of the given time into a
	 * skew in chunks. Deltas under 60 in magnitude or 1000000 and up are ignored, and no new skew
	 * is measured while one is pending. For example, a delta of 460 at scale 23 gives a skew of
	 * 20. Seekable unscaled streams are synced by the clock itself.
	 */
	public void syncTo(long time) {
		if (!seekable || scaled) {
			if (skew == 0) {
				long actual = time + lastPacketTime - (int) drift;
				long delta = clock.timeOf(actual, id);
				if (delta < 1000000L && Math.abs(delta) >= 60L)
					skew = (int) (delta / scale);
			}
		} else {
			clock.sync(id, time, 60L);
		}
	}

	public abstract int decodeFrame(CacheFrame block);

	private final int decodeNext() {
		boolean canDecode = false;
		boolean skipOnly = false;
		int decoded = -1;
		boolean idle = false;

		// A positive skew inserts one silent chunk per call. A negative one skips -skew*scale
		// units: above 120 it jumps position at once, otherwise it sets target. For example, a
		// skew of -10 at scale 23.2 gives 232, which jumps.
		if (skew != 0) {
			if (skew > 0) {
				skew--;
				skipOnly = true;
				canDecode = true;
				drift += scale;
			} else {
				int skipBy = (int) (-skew * scale);
				if (skipBy > 120L) {
					position += skipBy;
					lastTimestamp = position - lookahead;
				} else {
					target = position + skipBy;
				}
				drift += skew * scale;
				skew = 0;
			}
		}

		try {
			while (!canDecode && !stopped) {
				int status = reader.poll();

				if (status < 0) {
					break;
				} else if (status == 0) {
					// With no block ready, waits in 10 ms steps while the clock distance of
					// position exceeds 50, then plays silence.
					if (clock.timeOf(position, reader.streamId) > 50L) {
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
						}
					} else {
						idle = true;
						break;
					}
				} else {
					CacheFrame block = reader.peek();

					if (block == null) {
						break;
					}

					// Blocks ending before the last played time plus half the tolerance are
					// dropped, and onStart is called.
					if (block.end <= lastTimestamp + tolerance / 2) {
						reader.take();
						onStart();
					} else if (target == -1L) {
						canDecode = true;
					} else if (block.end >= target - tolerance / 2) {
						canDecode = true;
						target = -1L;
					} else {
						// A block before the target is decoded only to advance decoder state; a
						// later decode or fill replaces its samples.
						CacheFrame removed = reader.take();
						if (removed != null) {
							lastTimestamp = removed.end;
							position = removed.end + lookahead;
							decodeFrame(removed);
							primed = false;
						}
					}
				}
			}
			if (canDecode || skipOnly || idle) {
				if (skipOnly || idle) {
					decoded = fillBuffer();
					if (idle) {
						lastTimestamp = position;
						position += lookahead;
					}
				} else {
					CacheFrame block = reader.peek();
					if (block != null) {
						long currentTime = block.end;
						// A gap wider than tolerance before the next block is filled with one
						// silent chunk instead of decoding early.
						if (currentTime > position + tolerance) {
							onStart();
							decoded = fillBuffer();
							lastTimestamp = position;
							position += lookahead;
						} else {
							decoded = decodeFrame(reader.take());
							if (decoded > 0) {
								lastTimestamp = currentTime;
								position = currentTime + lookahead;
								primed = false;
							} else {
								// A decode that yields no samples is replaced by silence, so time
								// still advances by lookahead.
								decoded = fillBuffer();
								lastTimestamp = position;
								position += lookahead;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			return -1;
		}
		return decoded;
	}

	private final int fillBuffer() {
		int chunkSize = getChunkSize();

		if (!primed) {
			for (int i = 0; i < chunkSize; i++) {
				buffer[i] = 0;
			}
			primed = true;
		}

		bufPos = 0;
		bufLen = chunkSize;
		return chunkSize;
	}

	/**
	 * Returns the text after the last dot; a name with no dot is returned whole, since lastIndexOf
	 * gives -1.
	 */
	public static final String getSimpleName(Object obj) {
		String className = obj.getClass().getName();
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public abstract int getChunkSize();

	public AudioHeader getSink() {
		return sink;
	}

	public void onStart() {
	}

	/**
	 * Copies up to remaining samples into dest starting at start and returns how many were copied.
	 * When the end comes after some samples were copied, the call returns them, and the next call
	 * returns -1.
	 */
	public int read(short[] dest, int start, int remaining) throws IOException {
		if (finished) {
			return -1;
		}

		int mark = start;
		while (remaining > 0) {
			if (bufLen == 0) {
				if (decodeNext() == -1) {
					finished = true;
					break;
				}
			}
			try {
				if (bufLen <= remaining) {
					System.arraycopy(buffer, bufPos, dest, start, bufLen);
					remaining -= bufLen;
					start += bufLen;
					bufPos = 0;
					bufLen = 0;
				} else {
					System.arraycopy(buffer, bufPos, dest, start, remaining);
					bufPos += remaining;
					bufLen -= remaining;
					start += remaining;
					remaining = 0;
				}
			} catch (Exception e) {
			}
		}

		int count = start - mark;
		if (finished && count == 0) {
			return -1;
		}
		return count;
	}

	/**
	 * Decodes blocks until one produces output, so the decoder is primed before the clock starts.
	 * A status of -1 aborts the thread, and a stream that ends or fails before then is reported.
	 * The clock then starts at that block's timestamp minus offset.
	 */
	public final void run() {
		int status;
		CacheFrame block;
		try {
			block = null;

			do {
				block = reader.take();
				if (block == null) {
					break;
				}

				lastPacketTime = block.end;
				status = decodeFrame(block);

				if (status == -1) {
					throw new IOException();
				}

				if (stopped) {
					block = null;
					break;
				}
			} while (status <= 0);

			if (block != null) {
				position = block.end + lookahead;
				lastTimestamp = block.end;
				if (listener != null) {
					// The listener hears of this player only once decoded samples exist.
					listener.register(null, this);
					listener.finish();
				}
				if (!stopped) {
					clock.start(this, reader.streamId);
					clock.setTime(block.end - offset, reader.streamId);
					if (!stopped && listener != null) {
						listener.end();
					}
				}
			} else if (!stopped) {
				reportSkipped();
			}
		} catch (Exception e) {
			if (!stopped)
				reportSkipped();
		} finally {
			// Cleared so a later close finds no thread to wait for.
			thread = null;
		}
	}

	/** The stream ended or failed before any sound was decoded: it never joins the mixer. */
	private void reportSkipped() {
		System.err.println(getSimpleName(this) + ": no sound decoded from stream " + id + ", skipped");
	}

	public final void start(String name) {
		thread = new Thread(this);
		thread.start();

		try {
			// Raised one step above the inherited priority; a value the thread group rejects is
			// ignored.
			thread.setPriority(thread.getPriority() + 1);
		} catch (Exception e) {
		}
	}

	public final void setScale(float scale) {
		this.scale = scale;
		lookahead = Math.round(scale);
		tolerance = lookahead / 2;
	}

	/**
	 * Any rate other than 1 or 0 permanently switches syncTo to skew mode; the method always
	 * returns true.
	 */
	public final boolean setRate(double value) {
		if (value != 1.0 && value != 0.0) {
			scaled = true;
		}
		return true;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Closes the reader and sets stopped. While the thread lives, releases the clock for this id
	 * and waits 50 ms, so a thread blocked on the clock can exit; then acquires the clock again.
	 */
	public final void close() {

		try {
			reader.close();
		} catch (Exception e) {
		}

		Thread localThread = thread;
		stopped = true;
		if (localThread != null) {
			while (localThread.isAlive()) {
				clock.release(id);

				try {
					localThread.join(50L);
				} catch (InterruptedException e) {
				}
			}
			clock.acquire(id);
		}
	}

	public void attachListener(EventHandler handler, int kind) {
		clock.addHandler(handler, kind);
	}
}
