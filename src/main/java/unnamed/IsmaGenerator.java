package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class IsmaGenerator implements Runnable, ProgressListener {
	
	private static boolean debug = false;
	private ResourceBundle bundle = ResourceBundle.getBundle("vallenor.resources.ValleNorRes", Locale.getDefault());
	
	private int sampleCount = 1000;
	private String[] inputPaths = null;
	private String outputPath = null;
	private File tempFile = null;
	private String mvrPath = null;
	private String m2tPath = null;
	private int bufferSize = 1024;
	private int mvrSize = 100 * 1024 * 1024;
	private int m2tSize = 100 * 1024 * 1024;
	private EncoderOptions mvrOptions = null;
	private EncoderOptions m2tOptions = null;
	private MediaFile[] sources = null;
	private Vector listeners = new Vector();
	private boolean cancelled = false;
	private Mpeg4FileOutput muxer = null;
	private String comment = null;
	private int ismaBitrate = -1;
	private boolean ismaEnabled = false;
	private int nextTrackId = 3;
	private static int defaultTotalSize = 100;
	private static double reserveRatio = 0.10;
	private static int totalBytes = 0;
	private int budgetPerSource = 0;
	private int progressBytes = 0;
	private long sourceLength = 0;
	private boolean useSampleDuration = true;
	private double bytesRatio = 0;
	// 1 and 2: hinted MP4 output, 3: MVR output, 4: M2T output
	private int mode = 0;
	// Highest message type seen: 0 none, 1 warning, 2 error
	private int status = 0;
	private static boolean mvrSupported = false;
	private static boolean m2tSupported = false;
	
	static {
		// Check which converter 'engines' are available
		try {
			// forName() either returns a class or throws. Any Throwable, including a linkage
			// error, leaves the flag false.
			mvrSupported = Class.forName("scheduler.Mp4ToMvr") != null;
			if ( debug )
				System.out.println("ValleNorConverter static init - m2vSupported_="+mvrSupported);
		} 
		catch (Throwable ex) {
			if ( debug )
				System.out.println("ValleNorConverter static init - m2vSupported_="+mvrSupported+" throwable="+ex);
		}
		
		try{
			m2tSupported = Class.forName(NativeSupport.ENGINE) != null;
			if ( debug )
				System.out.println("ValleNorConverter static init - m2tSupported_="+m2tSupported);
		} 
		catch (Throwable ex) {
			if ( debug )
				System.out.println("ValleNorConverter static init - m2tSupported_="+m2tSupported+" throwable="+ex);
		}
	}
	
	
	/**
	 * Registers the listener to receive generator messages
	 * @param listener
	 */
	public void addListener(ProgressListener listener) {
		if ( !listeners.contains(listener) )
			listeners.add(listener);
	}
	
	/**
	 * Invoked when messages or progress updates occur.
	 * @param source
	 * @param msgType
	 * @param message
	 */
	public void onMessage(Object source, int msgType, String message) {
		
		// Remember that an error or warning has occurred.
		switch (msgType) {
			// status only rises, so it ends as the worst message type seen: 0, 1 or 2.
			case 2: 
				if ( status < 2 )
					status = 2;
				break;
			case 1: 
				if ( status < 1 )
					status = 1;
				break;
		}
		
		// Print the message only if coming from ourself.
		if ( source == this )
			System.out.println(message);
	}
	
	/**
	 * Clean up, e.g. if skipping media files due to errors
	 */
	private void cleanUp() {
		
		if ( muxer != null ) {
			try {
				muxer.close2();
			} 
			catch (Exception ex) {}
			muxer = null;

			// Release the object and run the garbage collector
			System.gc();
		}
		
		if ( tempFile != null ) {
			try {
				String logPath = tempFile.getAbsolutePath();
				boolean okDeleted = tempFile.delete();
				if ( !okDeleted ) {
					// Closing the muxer and running the collector releases the file handle first.
					// Deletion is retried up to 10 more times with a 100 ms pause, about one
					// second, and then a warning is sent as an error.
					int tryCount = 10;
					while ( !okDeleted && tryCount > 0 ) {
						tryCount--;
						System.gc();
						okDeleted = tempFile.delete();
						if ( !okDeleted ) {
							try {
								Thread.sleep(100);
							} 
							catch (Throwable ex) {}
						}
						if ( debug ) {
							notify(2, "ValleNorConverter.cleanUp() - tryCount="+tryCount);
						}
					}
				}
				if ( !okDeleted )
					notify(2, (new MessageFormat(bundle.getString("0"))).format(new Object[] {logPath}));
			}
			catch (Exception ex) {}
		}
		// Cleared even when deletion failed, so a later cleanUp() does not retry the same file.
		tempFile = null;
	}
	
	/**
	 * Convert the output file to an MVR or M2T file
	 * @param sourcePath
	 * @param targetPath
	 * @param maxSize
	 * @param engineOptions
	 * @param convertToMvr
	 * @return
	 */
	private boolean convert(String sourcePath, String targetPath, int maxSize,
			EncoderOptions engineOptions, boolean convertToMvr) {
		
		String className = null;
		Transcoder mt = null;
		try {
			Class clazz = null;
			if ( convertToMvr ) 
				clazz = Class.forName("scheduler.Mp4ToMvr");
			else
				clazz = Class.forName(NativeSupport.ENGINE);
			// Uses the no-argument constructor. A class that is not a Transcoder throws
			// ClassCastException, which is caught below.
			mt = (Transcoder) clazz.newInstance();
			if ( mt == null ) {
				className = convertToMvr ? "P" : "Q";
				System.out.println(bundle.getString(className));
				return false;
			}
		} 
		catch (Exception ex) {
			className = convertToMvr ? "R" : "S";
			String message = (new MessageFormat(bundle.getString(className))).format(new Object[] {ex});
			System.out.println(message);
			ex.printStackTrace();
			return false;
		}
		
		try {
			mt.setOptions(engineOptions.mode, engineOptions.value, engineOptions.size);
			if ( convertToMvr )
				mt.setTransportStream(false);
			else
				mt.setTransportStream(true);
			mt.setMaxSize(maxSize);
			int errno = mt.convert(sourcePath, targetPath);
			if ( errno != 0 ) {
				className = convertToMvr ? "V" : "W";
				System.out.println(bundle.getString(className));
				return false;
			}
			else {
				// Rounds to hundredths of a second: 12.345 gives 1234.5 + 0.5, truncated to 1235,
				// so 12.35.
				double seconds = 0.01 * (int) (100 * mt.getDuration() + 0.50);
				className = convertToMvr ? "T" : "U";
				String message = (new MessageFormat(bundle.getString(className))).format(new Object[] {targetPath, String.valueOf(seconds)});
				System.out.println(message);
				notify(0, (new MessageFormat(bundle.getString("Z"))).format(new Object[] {String.valueOf(seconds)}));
			}
		} 
		catch (Exception ex) {
			className = convertToMvr ? "X" : "Y";
			String message = (new MessageFormat(bundle.getString(className))).format(new Object[] {targetPath, ex});
			System.out.println(message);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Generate the output file
	 * @param filenameArray the input files
	 * @param outputPath the target path
	 * @param sessionType
	 * @param bufferSize
	 * @param h264Time
	 * @param h264Options
	 * @param mp2Time
	 * @param mp2Options
	 * @param comment_
	 * @return the highest message type that occurred
	 * @throws Exception
	 */
	public synchronized int generate(String[] filenameArray, String outputPath,
			int sessionType, int bufferSize,
			int h264Time, EncoderOptions h264Options,
			int mp2Time, EncoderOptions mp2Options, String comment_) throws Exception {

		configure(filenameArray, outputPath,
				sessionType, bufferSize, h264Time, h264Options,
				mp2Time, mp2Options, comment_);
		// Registering this object routes every notify() through onMessage(), which is what fills
		// status. addListener() skips duplicates, so repeated calls add it only once.
		addListener(this);
		process();
		return status;
	}
	
	/**
	 * Actually process the merge
	 */
	private synchronized void process() {
		
		if ( inputPaths == null ) {
			notify(2, buildMessage(2, bundle.getString("f"), null));
			notify(100, bundle.getString("d"));
			cleanUp();
			return;
		}
		
		if ( outputPath == null ) {
			notify(2, buildMessage(2, bundle.getString("h"), null));
			notify(100, bundle.getString("d"));
			cleanUp();
			return;
		}
		
		switch (mode) {
			case 1:
			case 2:
				if ( bufferSize < 100 )
					bufferSize = 1024;
				break;
			case 3:
				if ( ! isMvrSupported() ) {
					notify(2, buildMessage(2, bundle.getString("O"), null));
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
				else if ( mvrPath == null ) {
					notify(2, buildMessage(2, bundle.getString("h"), null));
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
				if ( mvrSize < 1024 )
					mvrSize = 100 * 1024 * 1024;
				break;
			case 4:
				if ( ! isM2tSupported() ) {
					notify(2, buildMessage(2, bundle.getString("O"), null));
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
				else if ( m2tPath == null ) {
					notify(2, buildMessage(2, bundle.getString("h"), null));
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
				if ( m2tSize < 1024 )
					m2tSize = 100 * 1024 * 1024;
				break;
			default:
				break;
		}
		
		if ( sampleCount <= 0 ) {
			notify(2, buildMessage(2, bundle.getString("i"), null));
			notify(100, bundle.getString("d"));
			cleanUp();
			return;
		}
		
		if ( cancelled ) {
			notify(100, bundle.getString("e"));
			cleanUp();
			return;
		}
		
		// Display details of mode and output file
		String targetFile = outputPath;
		switch (mode) {
			case 3: 
				targetFile = mvrPath; 
				break;
			case 4: 
				targetFile = m2tPath; 
				break;
		}
		notify(0, buildMessage(0, bundle.getString("j")+" "+targetFile, null) );
		
		// Display self-message (if any)
		if ( comment != null )
			notify(0, comment);
		
		// Warn if extension is missing from the output file
		switch (mode) {
			case 3: 
				if ( ! mvrPath.toUpperCase().endsWith(bundle.getString("J").toUpperCase()) )
					notify(1, buildMessage(1, bundle.getString("D"), mvrPath) );
				break;
			case 4: 
				if ( ! m2tPath.toUpperCase().endsWith(bundle.getString("K").toUpperCase()) )
					notify(1, buildMessage(1, bundle.getString("E"), m2tPath) );
				break;
			case 1: 
				if ( ! outputPath.toUpperCase().endsWith(bundle.getString("I").toUpperCase()) )
					notify(1, buildMessage(1, bundle.getString("k"), outputPath) );
				break;
			default:
				if ( ! outputPath.toUpperCase().endsWith(bundle.getString("I").toUpperCase()) )
					notify(1, buildMessage(1, bundle.getString("k"), outputPath) );
				break;
		}
		
		if ( cancelled ) {
			notify(100, bundle.getString("e"));
			cleanUp();
			return;
		}
		
		// create the MP4 output file
		try {
			//
			// Make a new MP4 file with no tracks
			//
			muxer = new Mpeg4FileOutput(outputPath, sampleCount, comment);
			
			BaseDecoder[] bdecArray = new BaseDecoder[sources.length];
			
			//
			// Add the tracks
			//
			int previousBytes = 0;
			for(int n=0; n<sources.length; n++) {
				try {
					notify(0, buildMessage(0, bundle.getString("m")+" "+inputPaths[n], null) );
					Attribute attrib = sources[n].getAttribute();
					// Track ids start at 3 and rise by one for each source. configure() resets the
					// counter.
					attrib.trackId = nextTrackId++;
					HandlerInfo hdlr = attrib.handler;
					int sampleRate = sources[n].getSampleRate();
					// The rate becomes both the track timescale and the divisor for the times
					// below. The 1000 fallback matches the millisecond path.
					if ( sampleRate > 0 )
						sampleCount = sampleRate;
					else
						sampleCount = 1000;
					hdlr.timescale = sampleCount;
					
					TrackWriter wri = muxer.addMediaTrack(attrib);
					
					// Loop until end of samples
					int frameCount = 0;
					CacheFrame frame = null;
					double timeEnd = 0;
					double seconds = 0;
					double ms_pts_end = 0;
					double displayMS = 0;
					computeBytesRatio(inputPaths[n]);
					int targetBytes = previousBytes + budgetPerSource;
					int currentBytes = 0;
					for ( frame = sources[n].nextFrame(); frame != null; frame = sources[n].nextFrame() ) {
						if ( cancelled ) {
							notify(100, bundle.getString("e"));
							cleanUp();
							return;
						}
						
						frameCount++;
						
						// Times in seconds, from the track's own time base if known, else from milliseconds
						if ( sampleRate > 0 && frame.rawStart != -1 && frame.rawEnd != -1 ) {
							timeEnd = ( (double) frame.rawStart / (double) sampleCount);
							ms_pts_end = ( (double) frame.rawEnd / (double) sampleCount);
							displayMS = 1000 * (double) frame.rawStart / (double) sampleCount;
						}
						else {
							timeEnd = (double) frame.start / 1000.0;
							ms_pts_end = (double) frame.end / 1000.0;
							displayMS = timeEnd;
						}
						wri.writeBuffer(
								new FrameBuffer(frame.data, frame.size, timeEnd, ms_pts_end, frame.sync, frame.padding) );
						
						//
						// Progress follows the sample time, or else the accumulated sample sizes.
						//
						if ( useSampleDuration )
							seconds = displayMS;
						else 
							seconds = seconds + (double) frame.size;
						
						// Progress maps this source's position onto its slice of the total and is
						// capped at the slice end. With two sources in mode 1 each slice is 45, so
						// the second source moves progress from 45 towards 90 and never past it.
						currentBytes = previousBytes + (int)(seconds*bytesRatio);
						progressBytes = (currentBytes > targetBytes) ? targetBytes : currentBytes;
					}
					
					// Check for no samples
					if ( frameCount == 0 ) {
						notify(2, buildMessage(2, bundle.getString("n"), inputPaths[n]) );
						notify(100, bundle.getString("d"));
						cleanUp();
						return;
					}
					
					// End the track
					double fractionEnd = 0;
					// The track end is pushed past the last sample by the average sample spacing:
					// 101 samples with the last at 4.0 s give 4.0 / 100 = 0.04, so the track ends
					// at 4.04 s. With one sample the spacing is 0 and the track ends at that
					// sample's time.
					if ( frameCount > 1 )
						fractionEnd = timeEnd / (double) (frameCount-1);
					wri.finish(timeEnd + fractionEnd);
					
					reportTrack(sources[n], timeEnd + fractionEnd);
					
					// Release/close the media file
					sources[n].close();
					
					// Decoders are kept at the same index as their source for the hint and SDP
					// steps. An entry stays null if the source fails, but the loop then returns.
					bdecArray[n] = muxer.getTrackDecoder(wri.index);
					// After each source, progress jumps to the end of its slice, whatever the
					// ratio reached.
					previousBytes += budgetPerSource;
					progressBytes = previousBytes;
				} 
				catch (Exception ex) {
					notify(2, buildMessage(2, ex.getMessage(), inputPaths[n]) );
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
			}
			
			// Computed after all tracks are written and passed to createHintTracks().
			if ( ismaEnabled )
				ismaBitrate = getIsmaBitrate(inputPaths);
			
			switch (mode) {
				case 2: 
				case 1:
					//
					// Add hint tracks for all media tracks.
					//
					int cast;
					String hintDescription = null;
					if ( mode == 1 ) {
						cast = 2;
						hintDescription = bundle.getString("o");
					}
					else {
						cast = 3;
						hintDescription = bundle.getString("p");
					}
					notify(0, buildMessage(0, hintDescription, null) );
					notify(0, buildMessage(0, bundle.getString("A")+": "+bufferSize, null) );
					try {
						muxer.createHintTracks(bdecArray, bdecArray.length, cast, bufferSize, ismaBitrate);
					} 
					catch (Exception ex) {
						notify(2, buildMessage(2, bundle.getString("q"), null) );
						notify(100, bundle.getString("d"));
						cleanUp();
						return;
					}
					break;
			}
			
			try {
				// SDP hints are added in every mode, including 3 and 4, which get no hint tracks.
				boolean ok = muxer.addSdpHints(bdecArray);
				if ( ! ok ) {
					notify(2, buildMessage(2, bundle.getString("N"), null) );
					notify(100, bundle.getString("d"));
					cleanUp();
					return;
				}
			} catch (Exception e) {
				notify(2, buildMessage(2, e.getMessage(), null) );
				notify(100, bundle.getString("d"));
				cleanUp();
				return;
			}
			
			// Release the newly generated mp4 file for read access by the converter.
			muxer.close2();
			muxer = null;
			
			if ( ismaEnabled ) {
				String msg = null;
				if ( ismaBitrate >= 0 )
					msg = MessageFormat.format(bundle.getString("z"), new Integer(ismaBitrate));
				else
					msg = bundle.getString("M");
				notify(0, buildMessage(0, msg, null) );
			}
			
			//
			// Convert to an M2T or MVR file.
			// Input is 'outputPath' and output is 'mvrPath' or 'm2tPath'
			//
			switch (mode) {
				case 3: 
				case 4: 
					notify(0, buildMessage(0, bundle.getString("C"), null) );
					String targetPath = null;
					boolean isVideo = false;
					EncoderOptions options = null;
					int maxSize = 0;
					if ( mode == 3 ) {
						maxSize = mvrSize;
						options = mvrOptions;
						targetPath = mvrPath;
						isVideo = true;
					}
					else {
						maxSize = m2tSize;
						options = m2tOptions;
						targetPath = m2tPath;
						isVideo = false;
					}
					notify(0, buildMessage(0, bundle.getString("B")+": "+maxSize, null) );
					if ( ! convert(outputPath,targetPath,maxSize,options,isVideo) ) {
						notify(2, buildMessage(2, bundle.getString("G"), null) );
						notify(100, bundle.getString("d"));
						cleanUp();
						return;
					}
					break;
			}
			
		} 
		catch (Exception ex) {
			notify(2, buildMessage(2, ex.getMessage(), null) );
			notify(100, bundle.getString("d"));
			cleanUp();
			return;
		}
		
		// Only a run that completes sets progress to the full 100; every exit path sends type 100
		// and then calls cleanUp().
		progressBytes = defaultTotalSize;
		notify(100, bundle.getString("d"));
		cleanUp();
		return;
	}
	
	/**
	 * Returns true if the file exists
	 * @param filename_
	 * @return
	 */
	public static boolean fileExists(String filename_) {
		if ( filename_ == null )
			return false;
		// The "#n" track selector is removed before checking the disk.
		return ( new java.io.File(stripFragment(filename_)) ).exists();
	}
	
	/**
	 * Returns true if the file is recognised as a media file
	 * @param filename_
	 * @return
	 */
	public static boolean isValidMedia(String filename_) {
		if ( filename_ == null )
			return false;
		try {
			MediaFile mediaFile = MediaFile.open(filename_);
			if ( mediaFile != null )
				return true;
			else
				return false;
		}
		catch (Exception ex) {	// i.e. File not found or Not recognised as a Media File
			return false;
		}
	}
	
	/**
	 * Invoked to broadcast messages to all registered listeners
	 * (0 normal, 1 warning, 2 error, 100 completed)
	 * @param messageType
	 * @param message
	 */
	private void notify(int messageType, String message) {
		
		// Delivered synchronously in registration order, always with this object as the source.
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements())
			 ((ProgressListener) enumeration.nextElement()).onMessage(this, messageType, message);
	}
	
	/**
	 * Extract and return the extension from 'filename_'.
	 * Return an empty string if no extension.
	 * @param filename_
	 * @return
	 */
	public static String extensionOf(String filename_) {
		
		if ( filename_ == null )
			return null;
		
		String extension = "";
		// "clip.mp4#2" gives "mp4", "clip.mp4" gives "mp4", and a name with no dot gives "".
		int hashIdx = filename_.lastIndexOf("#");
		int dotIdx = filename_.lastIndexOf(".");
		if ( dotIdx >= 0 ) {
			if ( hashIdx > dotIdx )
				extension = filename_.substring(dotIdx+1,hashIdx);
			else
				extension = filename_.substring(dotIdx+1);
		}
		return extension;
	}
	
	/**
	 * Return the 'filename_' without the track fragment specifier (e.g. #2) that follows the extension.
	 * 
	 * @param filename_
	 * @return
	 */
	public static String stripFragment(String filename_) {
		
		if ( filename_ == null )
			return null;
		
		String trimmed = null;
		int fragmentIdx = filename_.lastIndexOf("#");
		int dotIdx = filename_.lastIndexOf(".");
		
		// Requires dotIdx > 0, so a name whose only dot is its first character keeps its "#" part,
		// unlike extensionOf().
		if ( dotIdx > 0 && fragmentIdx > dotIdx )
			trimmed = filename_.substring(0,fragmentIdx);
		else
			trimmed = filename_;
		
		return trimmed;
	}
	
	/**
	 * Calculate the ISMA bitrate for the specified input files.
	 * @return the higher of the tracks' bitrates, or -1
	 */
	public int getIsmaBitrate(String[] inputFiles) {
		// Returns -1 for no files, more than two, a missing file, two tracks of one kind, a track
		// of neither kind, or an unknown rate. Otherwise it returns the higher of the two values.
		if ( inputFiles == null || inputFiles.length == 0 || inputFiles.length > 2 )
			return -1;
		
		int audioCount = 0;
		int videoCount = 0;
		int audioBitrate = -1;
		int videoBitrate = -1;
		try {
			for(int n=0; n<inputFiles.length; n++) {
				
				if ( ! fileExists(inputFiles[n]) )
					return -1;
				
				MediaFile mediaFile = MediaFile.open(inputFiles[n]);
				Attribute attribute = mediaFile.getAttribute();
				mediaFile.close();
				
				if ( isVideoTrack(attribute) ) {
					if ( videoCount != 0 )
						return -1;
					else {
						videoCount = 1;
						videoBitrate = Mpeg4SdpSession.getCodecType(attribute);
					}
				}
				else if ( isAudioTrack(attribute) ) {
					if ( audioCount != 0 )
						return -1;
					else {
						audioCount = 1;
						audioBitrate = Mpeg4SdpSession.getCodecType(attribute);
					}
				}
				else {
					// Neither video nor audio
					return -1;
				}
			}
			
			// Ensure each audio or video attribute has a bitrate (-1 means unknown)
			if ( (videoCount != 0 && videoBitrate == -1) 
					|| (audioCount != 0 && audioBitrate == -1) )
				return -1;
			else
				return (videoBitrate > audioBitrate 
					? videoBitrate : audioBitrate);
		}
		catch (Exception ex) {
			return -1;
		}
	}
	
	/**
	 * Chooses how progress is measured for one source. A positive MediaFile length gives sample
	 * time; otherwise bytes are used, either the sum of the sample sizes of the "#n" track of an
	 * MP4 or the file size on disk.
	 */
	private void computeBytesRatio(String path) {
		MediaFile sourceFile = null;
		try {
			sourceFile = MediaFile.open(path);
			sourceLength = sourceFile.length;
			sourceFile.close();
			if ( sourceLength > 0 ) {
				useSampleDuration = true;
			}
			else {
				useSampleDuration = false;
				sourceLength = 0;
				String filePath = extensionOf(path);
				if ( filePath.equalsIgnoreCase("mp4") ) {
					// Sum the sample sizes of the selected track
					filePath = stripFragment(path);
					Mp4File mp4File = new Mp4File(filePath);
					int trackId = mp4File.parseTrackSpec(path);
					if ( trackId > 0 ) {
						BaseDecoder mediabox = mp4File.openTrackEntry(trackId);
						int sampleCount = mediabox.getSampleCount();
						for (int n=0; n<sampleCount; n++) {
							sourceLength = sourceLength + mediabox.getSampleSize(n);
						}
						mediabox.close();
					}
					mp4File.close2();
				}
				else {
					filePath = stripFragment(path);
					sourceLength = new File(filePath).length();
				}
			}
			// Progress units per unit of source length. A budget of 45 over a length of 9,000,000
			// gives 0.000005 per unit.
			bytesRatio = (double) budgetPerSource / sourceLength;
		}
		catch (Throwable ex) {
			useSampleDuration = true;
			bytesRatio = budgetPerSource;
			sourceLength = 0;
		}
	}
	
	/**
	 * Add the input settings
	 * @param filenameArray
	 * @param outputPath_
	 * @param newMode
	 * @param newBufferSize
	 * @param mvrTime
	 * @param mvrEncoderOptions
	 * @param m2tTime
	 * @param m2tEncoderOptions
	 * @param comment_
	 * @throws Exception
	 */
	public synchronized void configure(String[] filenameArray, 
			String outputPath_, int newMode, int newBufferSize,
			int mvrTime, EncoderOptions mvrEncoderOptions,
			int m2tTime, EncoderOptions m2tEncoderOptions, String comment_) throws Exception {
		
		// Every field is reset before validation, so a throw below leaves nothing from an earlier
		// run. The option objects are not reset here but are always reassigned further down.
		inputPaths = null;
		outputPath = null;
		tempFile = null;
		mvrPath = null;
		m2tPath = null;
		mode = newMode;
		bufferSize = 1024;
		mvrSize = 100 * 1024 * 1024;
		m2tSize = 100 * 1024 * 1024;
		sources = null;
		cancelled = false;
		muxer = null;
		sampleCount = 1000;
		comment = null;
		ismaBitrate = -1;
		ismaEnabled = false;
		nextTrackId = 3;
		totalBytes = 0;
		budgetPerSource = 0;
		progressBytes = 0;
		useSampleDuration = true;
		bytesRatio = 0;
		
		if ( outputPath_ == null ) {
			String message = buildMessage(2, bundle.getString("h"), null);
			throw new Exception(message);
		}
		
		if ( filenameArray == null ) {
			String message = buildMessage(2, bundle.getString("f"), null);
			throw new Exception(message);
		}
		
		switch (mode) {
			case 1:
			case 2:
				// Buffers under 100 fall back to 1024, the same rule process() repeats.
				if ( newBufferSize < 100 )
					newBufferSize = 1024;
				break;
			case 3:
				if ( ! isMvrSupported() ) {
					String message = buildMessage(2, bundle.getString("O"), outputPath_);
					throw new Exception(message);
				}
				else if ( mvrTime < 1024 )
					mvrTime = 100 * 1024 * 1024;
				break;
			case 4:
				if ( ! isM2tSupported() ) {
					String message = buildMessage(2, bundle.getString("O"), outputPath_);
					throw new Exception(message);
				}
				else if ( m2tTime < 1024 )
					m2tTime = 100 * 1024 * 1024;
				break;
			default:
				break;
		}
		
		sources = new MediaFile[filenameArray.length];
		for(int n=0; n<filenameArray.length; n++) {
			try {
				if ( ! fileExists(filenameArray[n]) ) {
					String message = buildMessage(2, bundle.getString("t"), filenameArray[n]);
					throw new Exception(message);
				}
			}
			catch (Exception ex) {
				String message = buildMessage(2, ex.getMessage(), null);
				throw new Exception(message);
			}
			sources[n] = MediaFile.open(filenameArray[n]);
		}
		switch (mode) {
			case 1:
			case 2:
				// Modes 1 and 2 spread only 90 of the 100 progress units over the sources and keep
				// 10 in reserve. The last 10 arrive only at line 570, after the hint and SDP
				// steps.
				totalBytes = (int)( defaultTotalSize * ( 1 - reserveRatio) );
				break;
			default:
				totalBytes = defaultTotalSize;
				break;
		}
		// Integer division, so 7 sources get 12 each and progress stops at 84 until the final
		// jump. An empty array throws ArithmeticException here.
		budgetPerSource = totalBytes / filenameArray.length;
		inputPaths = filenameArray;
		
		// build the output path (a temporary MP4 file is needed for MVR or M2T output)
		switch (mode) {
			case 3: 
				// In modes 3 and 4 the MP4 is written to a temp file and the caller's path becomes
				// the conversion target; cleanUp() deletes the temp file.
				tempFile = File.createTempFile("IsmaGenTemp", "."+bundle.getString("I"));
				outputPath = tempFile.getAbsolutePath();
				mvrPath = outputPath_;
				break;
			case 4: 
				tempFile = File.createTempFile("IsmaGenTemp", "."+bundle.getString("I"));
				outputPath = tempFile.getAbsolutePath();
				m2tPath = outputPath_;
				break;
			default:
				outputPath = outputPath_;
		}
		
		bufferSize = newBufferSize;
		mvrSize = mvrTime;
		m2tSize = m2tTime;
		if ( mvrEncoderOptions == null ) {
			// Set defaults
			mvrOptions = new EncoderOptions();
			// The defaults apply when the caller passes no options.
			mvrOptions.parse("time 5.0");
		}
		else 
			mvrOptions = mvrEncoderOptions;
		if ( m2tEncoderOptions == null ) {
			// Set defaults
			m2tOptions = new EncoderOptions();
			m2tOptions.parse("time 5.0");
		}
		else 
			m2tOptions = m2tEncoderOptions;
		
		comment = comment_;
		
		switch (mode) {
			// ISMA bitrate reporting is enabled only for modes 0 and 1.
			case 0:
			case 1:
				ismaEnabled = true;
				break;
		}
	}
	
	/**
	 * Returns true if the file is recognised as a video file
	 * @param filename
	 * @return
	 */
	public boolean isVideoFile(String filename) {
		boolean isVideo = false;
		try {
			if ( ! fileExists(filename) )
				return false;
			else {
				MediaFile mediaFile = MediaFile.open(filename);
				Attribute attribute = mediaFile.getAttribute();
				isVideo = isVideoTrack(attribute);
				mediaFile.close();
			}
		} 
		catch (Exception ex) {}
		return isVideo;
	}
	
	/**
	 * Returns true if the attribute is recognised as a video track
	 * @param attribute
	 * @return
	 */
	public boolean isVideoTrack(Attribute attribute) {
		boolean isVideo = false;
		try {
			int mediaType = attribute.getStreamType();
			if ( mediaType == 5 )
				isVideo = true;
		} 
		catch (Exception ex) {
			isVideo = false;
		}
		return isVideo;
	}

	/**
	 * Return true if M2T generation is available
	 * @return
	 */
	public static boolean isM2tSupported() {
		return m2tSupported;
	}

	/**
	 * Return true if MVR generation is available
	 * @return
	 */
	public static boolean isMvrSupported() {
		return mvrSupported;
	}

	/**
	 * Returns true if the files can be merged: at most one video track
	 * and at most one audio track, and no other tracks.
	 * @param filenameArray
	 * @return
	 */
	public boolean canMerge(String[] filenameArray) throws Exception {
		// Same track rules as getIsmaBitrate(): one or two files holding at most one video and one
		// audio track.
		if ( filenameArray == null || filenameArray.length == 0 || filenameArray.length > 2 )
			return false;
		
		boolean hasAudio = false;
		boolean hasVideo = false;
		try {
			for(int n=0; n<filenameArray.length; n++) {
				if ( ! fileExists(filenameArray[n]) )
					return false;
				MediaFile mediaFile = MediaFile.open(filenameArray[n]);
				Attribute attribute = mediaFile.getAttribute();
				mediaFile.close();
				if ( isVideoTrack(attribute) ) {
					if ( hasVideo == true )
						return false;
					else
						hasVideo = true;
				}
				else if ( isAudioTrack(attribute) ) {
					if ( hasAudio == true )
						return false;
					else
						hasAudio = true;
				}
				else {
					// Neither video nor audio
					return false;
				}
			}
			
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns true if the file is recognised as an audio file
	 * @param filename
	 * @return
	 */
	public boolean isAudioFile(String filename) {
		boolean isAudio = false;
		try {
			if ( ! fileExists(filename) )
				return false;
			else {
				MediaFile mediaFile = MediaFile.open(filename);
				Attribute attribute = mediaFile.getAttribute();
				isAudio = isAudioTrack(attribute);
				mediaFile.close();
			}
		} 
		catch (Exception ex) {}
		return isAudio;
	}

	/**
	 * Returns true if the attribute is recognised as an audio track
	 * @param attribute
	 * @return
	 */
	public boolean isAudioTrack(Attribute attribute) {
		boolean isAudio = false;
		try {
			int mediaType = attribute.getStreamType();
			// Media type 4 counts as audio except codecs 108 and 192. Codec 0x20 counts only with
			// visual object type 1 (video). A config of another class throws and gives false.
			if ( mediaType == 4 ) {
				int serviceType = attribute.getObjectType();
				switch (serviceType) {
					case 0x20:
						// Accepted only for visual object type 1 (video)
						if ( ((Descriptor) attribute.description.decoderConfig).header.type == 1 )
							isAudio = true;
						break;
					case 108:
					case 192:
						break;
					default:
						isAudio = true;
						break;
				}
			}
		}
		catch (Exception ex) {
			isAudio = false;
		}
		return isAudio;
	}

	/**
	 * Report the track to the listeners.
	 * @param aTrack
	 * @param seconds
	 */
	private void reportTrack(MediaFile aTrack, double seconds) throws Exception {

		String durationText = null;
		// Under one second the duration is shown in milliseconds, 0.4567 as "457ms". Otherwise it
		// is shown in tenths, 12.34 as "12.3s".
		if ( seconds < 1 ) 
			durationText = String.valueOf(Math.round(seconds*1000))+"ms";
		else
			durationText = String.valueOf( (double) Math.round(seconds*10) / 10 )+"s";
		
		int mediaType = aTrack.getMediaType();
		int codecType = aTrack.getCodecType();
		Attribute attribute = aTrack.getAttribute();
		
		int atWhat = -1;
		if ( isVideoTrack(attribute) ) {
			atWhat = 0;
		}
		else if ( isAudioTrack(attribute) ) {
			atWhat = 1;
		}
		else if ( mediaType == 4 && ( codecType == 108 || codecType == 192 ) ) {
			atWhat = 2;
		}
		
		String msg = "";
		int bitrate = -1;
		if ( atWhat == 0 ) {
			String codecName = CodecNames.nameOf(mediaType, codecType);
			
			int width = aTrack.getSampleRate();
			int cntChnl = 0;
			msg = msg + codecName + " -- " + durationText + ",  ";
			msg = msg + width + " Hz";
			switch (codecType) {
				case 64:
					AvcConfig avcConfigBox =(AvcConfig) attribute.description.decoderConfig;
					if ( avcConfigBox != null ) {
						cntChnl = avcConfigBox.getChannelCount();
						if ( ismaEnabled )
							bitrate = Mpeg4SdpSession.getCodecType(attribute);
					}
					break;
				case 193: 
				case 195: 
					cntChnl = 1;
					break;
			}
			if ( cntChnl > 0 )
				msg = msg + ",  " + cntChnl + " " +bundle.getString("w");
			if ( ismaEnabled ) {
				msg = msg + ",  ISMA " + bundle.getString("x") + " ";
				if ( bitrate >= 0 )
					msg = msg + bitrate;
				else
					msg = msg + bundle.getString("y");
			}
			notify(0, buildMessage(0, msg, null) );
		}
		else if ( atWhat == 1 || atWhat == 2 ) {
			String codecName = null;
			
			if ( atWhat == 1 ) {
				if ( codecType == 32 )
					codecName = "MPEG-4 Video";
				else
					codecName = CodecNames.nameOf(mediaType, codecType);
			}
			else
				codecName = CodecNames.nameOf(mediaType, codecType);
			
			msg = msg + codecName + " -- " + durationText + ",  ";
			Dimension widthHeight = aTrack.getDimension();
			msg = msg + (int) widthHeight.getWidth() + " x " + (int) widthHeight.getHeight();
			if ( atWhat == 1 && ismaEnabled )
				bitrate = Mpeg4SdpSession.getCodecType(attribute);
			if ( ismaEnabled ) {
				msg = msg + ",  ISMA " + bundle.getString("x") + " ";
				if ( bitrate >= 0 )
					msg = msg + bitrate;
				else
					msg = msg + bundle.getString("y");
			}
			notify(0, buildMessage(0, msg, null) );
		}
	}
	
	/**
	 * Build the message with the prefix for the message type.
	 * @param messageType
	 * @param message_
	 * @param path
	 */
	private String buildMessage(int messageType, String message_, String path) {
		
		String prefix = null;
		// Unknown message types get the error prefix.
		switch (messageType) {
			case 0:
				prefix = "";
				break;
			case 1:
				prefix = bundle.getString("b")+": ";
				break;
			case 2:
			default:
				prefix = bundle.getString("c")+": ";
				break;
		}
		
		if ( path != null )
			return prefix + "(" + path + ") " + message_;
		else
			return prefix + message_;
	}
	
	public void run() {
		try {
			// Catches anything process() lets escape, so the thread still sends the completion
			// message.
			process();
		}
		catch (Exception ex) {
			notify(2, buildMessage(2, ex.getMessage(), null) );
			notify(100, bundle.getString("d"));
		}
	}

}
