package unnamed;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import player.PlayerControl;
import player.PlayerListener;

/**
 * The MPEG-4 player behind PlayerFactory. It plays a local file: an MP4 file, whose initial
 * object descriptor names its own object descriptor and scene streams when it has them, or else
 * a file of media streams (an MP4 file of tracks, or one MP3, AAC, MPEG-4 video, JPEG or PNG
 * stream) for which StreamMuxer makes the scene. The presentation runs on a media clock whose
 * audio goes to Java Sound; its scene is composed into the visual component, which passes the
 * pointer to the scene's TouchSensors.
 * Seeking builds the presentation again from the new time. An rtsp:// location is played from
 * its RTSP session, which gives the initial object descriptor and the streams; it cannot seek.
 */
public class Mpeg4Player implements PlayerControl, Runnable {
	/** How often the picture is composed and the listeners told the time, in ms. */
	private static final int FRAME_INTERVAL = 40;

	private final Vector listeners = new Vector();
	private int state = CLOSED;
	private String path;
	private boolean mp4;
	/** The initial object descriptor of an MP4 file that carries its own scene, else null. */
	private Record ownIod;
	private long duration;
	private Dimension size = new Dimension();
	private RtspSession network;
	private SceneView view;
	private Thread ticker;

	// The running presentation: rebuilt by stop and seek.
	private Options clock;
	private StreamProcessor scene;
	private SceneManager root;
	private Compositor compositor;

	public synchronized void open(String location) throws IOException {
		close();
		String name = location;
		if (location.startsWith("file:"))
			name = UrlUtil.decodePath(new URL(location).getFile());
		network = location.startsWith("rtsp://") ? new RtspSession(location) : null;
		if (network == null && !new File(name).isFile())
			throw new FileNotFoundException(location);
		path = name;
		mp4 = network == null && Mp4File.isMp4Path(name);
		if (network != null) {
			duration = Math.max(0, network.getDuration());
			size = videoSize(network.getTracks());
		} else if (mp4) {
			Mp4File file = new Mp4File(name);
			try {
				duration = Math.round(file.getMovieDurationSeconds() * 1000);
				try {
					ownIod = file.parseUserData();
				} catch (Mp4Exception e) {
					ownIod = null;
				}
				if (ownIod != null && !hasScene(ownIod))
					ownIod = null;
			} finally {
				file.close2();
			}
			size = videoSize(new Mp4FileSource(name).getTracks());
		} else {
			MediaObjectInformation info = new MediaObjectInformation(name);
			duration = info.getDuration();
			size = info.getSize();
		}
		try {
			start(0);
		} catch (IOException e) {
			end();
			path = null;
			throw e;
		}
		view = new SceneView();
		state = STOPPED;
		ticker = new Thread(this, "Mpeg4Player");
		ticker.setDaemon(true);
		ticker.start();
		fire();
	}

	/** The picture size of the first MPEG-4 video track, from its decoder configuration. */
	private static Dimension videoSize(TrackDescriptor[] tracks) {
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i].codec != 0x20 || tracks[i].extraData == null)
				continue;
			try {
				Mpeg4VideoDecoder decoder = new Mpeg4VideoDecoder();
				decoder.init();
				if (decoder.decodeAhead(tracks[i].extraData, 0, tracks[i].extraData.length))
					return decoder.getDisplaySize();
			} catch (Exception e) {
			}
		}
		return new Dimension();
	}

	/** Builds the presentation with its clock stopped at the time. */
	private void start(long time) throws IOException {
		if (network != null && network.isClosed())
			network = new RtspSession(path);
		StartingSource source = network != null ? null
				: new StartingSource(mp4 ? (MediaSource) new Mp4FileSource(path) : new MediaFileSource(path), time);
		Record iod = network != null ? network.getIod() : mp4 ? ownIod : null;
		ParserState streams = network != null ? (ParserState) network : source;
		if (iod == null) {
			StreamMuxer muxer = new StreamMuxer(source);
			try {
				iod = new ExtendedRecord(muxer.data);
			} catch (BoxParseException e) {
				throw new IOException(e.toString());
			}
			streams = muxer;
		}
		Options newClock = new Options(network == null);
		newClock.setTime(time, -1);
		PendingEntry entry = new PendingEntry();
		clock = newClock;
		root = entry;
		compositor = size.width > 0 && size.height > 0 ? new Compositor(entry, size.width, size.height) : null;
		scene = new EntryStreamProcessor(iod, streams, newClock, entry);
	}

	private static boolean hasScene(Record iod) {
		for (int i = 0; i < iod.attributeCount(); i++)
			if (iod.getAttribute(i).getStreamType() == 3)
				return true;
		return false;
	}

	/** Stops the presentation and its audio. */
	private void end() {
		if (scene != null)
			scene.close();
		if (clock != null)
			clock.close();
		if (network != null)
			network.close();
		scene = null;
		clock = null;
		compositor = null;
	}

	public synchronized void play() {
		if (state != STOPPED && state != PAUSED)
			return;
		long time = clock.getTime();
		clock.play();
		// The object descriptors, at the clock's time, start the network streams; their first
		// access units come a buffer's time later, and the clock waits for them.
		if (network != null && network.awaitPlaying()) {
			clock.pause();
			clock.setTime(time, -1);
			network.awaitBuffered();
			clock.play();
		}
		state = PLAYING;
		fire();
	}

	public synchronized void pause() {
		if (state != PLAYING)
			return;
		clock.pause();
		state = PAUSED;
		fire();
	}

	public synchronized void stop() {
		if (state == CLOSED)
			return;
		if (restart(0, false))
			state = STOPPED;
		fire();
	}

	public synchronized void setMediaTime(long time) {
		if (state == CLOSED || network != null)
			return;
		restart(Math.max(0, Math.min(time, duration)), state == PLAYING);
		fire();
	}

	/** False when the presentation cannot be built again: the player is then closed. */
	private boolean restart(long time, boolean playing) {
		end();
		try {
			start(time);
		} catch (IOException e) {
			close();
			return false;
		}
		if (playing)
			clock.play();
		return true;
	}

	public void close() {
		Thread running;
		synchronized (this) {
			if (state == CLOSED)
				return;
			end();
			state = CLOSED;
			path = null;
			running = ticker;
			ticker = null;
		}
		if (running != null && running != Thread.currentThread())
			try {
				running.join(1000);
			} catch (InterruptedException e) {
			}
		fire();
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getMediaTime() {
		return clock == null ? 0 : Math.min(clock.getTime(), duration > 0 ? duration : Long.MAX_VALUE);
	}

	public synchronized long getDuration() {
		return duration;
	}

	public synchronized boolean isSeekable() {
		return state != CLOSED && duration > 0 && network == null;
	}

	public synchronized Component getVisualComponent() {
		return view;
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	private void fire() {
		int now;
		long time;
		synchronized (this) {
			now = state;
			time = getMediaTime();
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((PlayerListener) all[i]).playerUpdate(this, now, time);
	}

	/** Composes and shows the picture while open; tells the time while playing; stops at the end. */
	public void run() {
		while (true) {
			boolean playing;
			synchronized (this) {
				if (ticker != Thread.currentThread())
					return;
				// Until the new scene is there, the last picture stays.
				if (compositor != null && root.getRoot() != null)
					view.show(compositor);
				playing = state == PLAYING;
				if (playing && duration > 0 && clock.getTime() >= duration)
					stop();
			}
			if (playing)
				fire();
			try {
				Thread.sleep(FRAME_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The visual component: the composed picture. */
	private class SceneView extends Canvas {
		private static final int MOVE = 0;
		private static final int PRESS = 1;
		private static final int RELEASE = 2;
		private BufferedImage picture;

		// The pointer is over the scene.
		private boolean over;

		SceneView() {
			picture = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_RGB);
			MouseAdapter pointer = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					touch(e, PRESS);
				}

				public void mouseReleased(MouseEvent e) {
					touch(e, RELEASE);
				}

				public void mouseMoved(MouseEvent e) {
					touch(e, MOVE);
				}

				public void mouseDragged(MouseEvent e) {
					touch(e, MOVE);
				}

				public void mouseExited(MouseEvent e) {
					touch(e, MOVE);
				}
			};
			addMouseListener(pointer);
			addMouseMotionListener(pointer);
		}

		/**
		 * Passes a pointer event to the scene's TouchSensors. The compositor paints each texture
		 * over the whole scene, so the pointer is over every sensor's geometry while it is over
		 * the picture; its point is given in scene coordinates (origin in the middle, y up).
		 */
		private void touch(MouseEvent e, int action) {
			SceneManager scene;
			synchronized (Mpeg4Player.this) {
				scene = root;
			}
			if (scene == null)
				return;
			int x = e.getX() - (getWidth() - size.width) / 2;
			int y = e.getY() - (getHeight() - size.height) / 2;
			boolean inside = e.getID() != MouseEvent.MOUSE_EXITED && x >= 0 && y >= 0 && x < size.width && y < size.height;
			synchronized (scene) {
				Vector sensors = sensors(scene);
				for (int i = 0; i < sensors.size(); i++) {
					PlaybackTrack sensor = (PlaybackTrack) sensors.elementAt(i);
					if (inside && !over)
						sensor.enableLoop();
					else if (!inside && over)
						sensor.disableLoop();
					if (inside)
						sensor.update(x - size.width / 2f, size.height / 2f - y, 0, 0);
					if (action == PRESS && inside)
						sensor.play();
					else if (action == RELEASE)
						sensor.pause();
				}
			}
			over = inside;
		}

		void show(Compositor source) {
			BufferedImage frame = source.compose();
			synchronized (picture) {
				picture.getGraphics().drawImage(frame, 0, 0, null);
			}
			repaint();
		}

		public Dimension getPreferredSize() {
			return new Dimension(size);
		}

		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			synchronized (picture) {
				g.drawImage(picture, (getWidth() - picture.getWidth()) / 2, (getHeight() - picture.getHeight()) / 2, null);
			}
		}
	}

	/** The TouchSensors of a scene, found by a walk of its nodes. */
	private static Vector sensors(SceneManager scene) {
		final Vector found = new Vector();
		Link top = scene.getRoot();
		if (top != null && top.getTarget() != null)
			top.getTarget().propagate(new Visitor() {
				public void visit(Container node, int kind, int order, Context context, boolean enabled, Group relay) {
					if (kind == 32 && node instanceof PlaybackTrack)
						found.addElement(node);
				}
			}, 0x20, 0, 0, new Context(), true, null, System.currentTimeMillis(), null);
		return found;
	}

	/**
	 * The streams of a media source, from a time: the access units of its audio tracks before
	 * the time are left out, so that audio starts there; the others' all pass, so that their
	 * decoders start from a key frame and show what is due at the time.
	 */
	private static class StartingSource implements MediaSource, ParserState {
		private final MediaSource source;
		private final long time;
		private final Hashtable audio = new Hashtable();

		StartingSource(MediaSource source, long time) throws IOException {
			this.source = source;
			this.time = time;
			TrackDescriptor[] tracks = source.getTracks();
			for (int i = 0; tracks != null && i < tracks.length; i++)
				if (tracks[i].kind == 5)
					audio.put(Integer.valueOf(tracks[i].id), tracks[i]);
		}

		public TrackDescriptor[] getTracks() throws IOException {
			return source.getTracks();
		}

		public boolean isFragmented() {
			return source.isFragmented();
		}

		public boolean acceptsHeader(PacketData header) {
			return source.acceptsHeader(header);
		}

		public boolean acceptsIndex(PacketData index) {
			return source.acceptsIndex(index);
		}

		public TreeNode buildExtraNode(StreamContext context, Hashtable registry) {
			return source.buildExtraNode(context, registry);
		}

		public PacketSource getPacket(int id, boolean isClockRef) throws IOException {
			PacketSource packets = source.getPacket(id, isClockRef);
			return time > 0 && audio.containsKey(Integer.valueOf(id)) ? new StartingPump(packets, time) : packets;
		}

		public PacketSource getPage(int esId) throws IOException {
			return getPacket(esId, false);
		}
	}

	/** A stream's source whose access units before a time are left out. */
	private static class StartingPump implements PacketSource, PacketSink {
		private final PacketSource source;
		private final long time;
		private PacketSink sink;

		StartingPump(PacketSource source, long time) {
			this.source = source;
			this.time = time;
		}

		public void attachSink(PacketSink sink) {
			this.sink = sink;
			source.attachSink(this);
		}

		public void stop() throws IOException {
			source.stop();
		}

		public void write(byte[] data, int offset, int length, long time, boolean marker) throws IOException {
			if (time >= this.time)
				sink.write(data, offset, length, time, marker);
		}

		public void write(byte[] data, int offset, int length, long time, boolean marker, long extra) throws IOException {
			if (time >= this.time)
				sink.write(data, offset, length, time, marker, extra);
		}

		public void setStartTime(long time) {
			sink.setStartTime(Math.max(time, this.time));
		}

		public void finish() {
			sink.finish();
		}

		public void interrupt() {
			sink.interrupt();
		}
	}
}
