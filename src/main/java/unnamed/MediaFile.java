/*
 * Opens one media source and hands out its access units as CacheFrames. A path that Mp4File
 * recognizes opens one track of an MP4 file. Any other file is read from a stream and, by its
 * extension, either held whole as a still image or parsed by an Mp3Stream, AacStream or
 * MpegVideoDemuxer. Every opening fills the stream type, object type and Attribute, so callers
 * need not know which way was taken. nextFrame reads from whichever source was set, and close
 * releases them.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * One media source, chosen by the extension of its name: a track of an MP4 file ("x.mp4#n"), an
 * elementary-stream file (.mp3, .aac/.adts/.adif, .m4v/.cmp/.263) or a still image (.jpg, .png),
 * read as access units with the ES descriptor that describes them. Width and height are the
 * objectTypeIndication and the streamType, as the media-info classes read them; the picture size
 * is getSize.
 */
public class MediaFile {
	// Duration in milliseconds when known, else 0.
	public long length = 0;

	/**
	 * Only one of these is used per file: stream for an elementary-stream file, mp4File with
	 * trackReader for an MP4 track, image for a picture.
	 */
	private ElementaryStream stream;
	private Mp4File mp4File;
	private BaseDecoder trackReader;
	private byte[] image;
	private Attribute attribute;
	private int streamType;
	private int objectType;
	private int timeScale;
	private Dimension size = new Dimension(0, 0);

	public static MediaFile open(String path) throws IOException {
		if (Mp4File.isMp4Path(path))
			return new MediaFile(path);
		// The stripped name is both the file opened and the name whose extension picks the reader.
		String file = IsmaGenerator.stripFragment(path);
		return open(file, new FileInputStream(file));
	}

	public static MediaFile open(String name, InputStream in) throws IOException {
		return new MediaFile(name, in);
	}

	private MediaFile(String path) throws IOException {
		String file = Mp4File.stripTrackSpec(path);
		mp4File = new Mp4File(file);
		try {
			int trackId = mp4File.parseTrackSpec(path);
			attribute = mp4File.readSampleInfo(trackId);
			if (attribute == null)
				throw new IOException("No media in " + path);
			streamType = attribute.getStreamType();
			objectType = attribute.getObjectType();
			timeScale = mp4File.getMediaTimeScale(trackId);
			if (timeScale > 0)
				length = mp4File.getMediaDuration(trackId) * 1000 / timeScale;
			// Only stream type 4, the type images are given below, reads a picture size; other
			// tracks keep 0 by 0.
			if (streamType == 4)
				size = mp4File.getVideoSize(trackId);
			trackReader = mp4File.openTrackEntry(trackId);
		} catch (IOException | RuntimeException e) {
			mp4File.close2();
			throw e;
		}
	}

	private MediaFile(String name, InputStream in) throws IOException {
		String extension = IsmaGenerator.extensionOf(name).toLowerCase();
		if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole image is read into memory, and the input is closed at once because no
			// later read uses it.
			in.transferTo(bytes);
			in.close();
			image = bytes.toByteArray();
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
			// ImageIO.read returns null when no reader understands the bytes; that becomes an
			// IOException.
			if (picture == null)
				throw new IOException("Invalid image " + name);
			size = new Dimension(picture.getWidth(), picture.getHeight());
			streamType = 4;
			objectType = extension.equals("png") ? 0x6D : 0x6C;
			attribute = new Attribute(1, new SampleDescription(objectType, streamType, image.length, 0, 0, null),
					new HandlerInfo());
			return;
		}
		if (extension.equals("mp3"))
			stream = new Mp3Stream();
		else if (extension.equals("aac") || extension.equals("adts") || extension.equals("adif"))
			stream = new AacStream();
		else if (extension.equals("m4v") || extension.equals("cmp") || extension.equals("263"))
			stream = new MpegVideoDemuxer();
		else {
			// An unknown extension closes the input before failing, as a failed stream open does
			// below.
			in.close();
			throw new IOException("Unsupported media file " + name);
		}
		try {
			stream.open(0, in);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		streamType = stream.getStreamType();
		objectType = stream.getPacketSize();
		timeScale = stream.getTimeScale();
		if (stream instanceof Mp3Stream)
			length = ((Mp3Stream) stream).estimateBitrate(new File(name).length());
		if (stream instanceof MpegVideoDemuxer)
			size = ((MpegVideoDemuxer) stream).getFrameSize();
		attribute = new Attribute(1, new SampleDescription(objectType, streamType, stream.getBufferSize(), 0, 0,
				stream.getDecoder()), new HandlerInfo());
	}

	public Attribute getAttribute() {
		return attribute;
	}

	/** The time scale of the access units' raw times, 0 for an image. */
	public int getSampleRate() {
		return timeScale;
	}

	public CacheFrame nextFrame() throws IOException {
		if (stream != null)
			return stream.readFrame();
		if (trackReader != null) {
			FileSampleData sample = trackReader.nextSample();
			if (sample == null)
				return null;
			byte[] data = sample.getData();
			// The raw times are the sample's horizontalDpi and verticalDpi scaled by the time
			// scale and rounded, e.g. 0.5 at scale 90000 gives 45000.
			return new CacheFrame(data, sample.width, Math.round(sample.horizontalDpi * timeScale),
					Math.round(sample.verticalDpi * timeScale), timeScale, sample.isSync(), 0);
		}
		if (image == null)
			return null;
		// An image yields a single frame holding the whole picture at time 0. Clearing image makes
		// every later call return null.
		CacheFrame frame = new CacheFrame(image, image.length, 0L, 0L, true);
		image = null;
		return frame;
	}

	public CacheFrame nextAccessUnit() throws IOException {
		return nextFrame();
	}

	public void close() throws IOException {
		if (stream != null)
			stream.close();
		if (trackReader != null)
			trackReader.close();
		if (mp4File != null)
			mp4File.close2();
		// The sources are cleared after closing, so a repeated close finds nothing left to close.
		stream = null;
		trackReader = null;
		mp4File = null;
	}

	public int getMediaType() {
		return streamType;
	}

	public int getCodecType() {
		return objectType;
	}

	public int getWidth() {
		return objectType;
	}

	public int getHeight() {
		return streamType;
	}

	public Dimension getSize() {
		return size;
	}

	public Dimension getDimension() {
		return size;
	}
}
