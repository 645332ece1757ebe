/*
 * Looks up the dimensions, duration and stream type codes of a named media file by trying
 * MediaFile2 subclasses held in static lists. The constructor builds those lists once, checks that
 * the name is an existing local file or an openable URL, picks a class by file-name suffix and, if
 * that gives nothing valid, tries fallback classes in order. The getters delegate to the media
 * file chosen that way and return zero values when none was found. The class lists are static and
 * shared by every instance.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class MediaObjectInformation {

    //************************************************************ Instance variables
    /**
     * true -> Output debugging messages to stdout
     */
    private static boolean debug = false;

    /**
     * The media file found for the given name, or null
     */
    private MediaFile2 mediaFile = null;
    /**
     * extensions and extensionClasses are parallel: the suffix at index i is handled by the class
     * at index i, and earlier entries are matched first.
     */
    private static boolean classesInitialized = false;
    private static Vector extensions = new Vector();
    private static Vector extensionClasses = new Vector();
    /**
     * Classes tried in order when no suffix matches or the matched class does not accept the file.
     */
    private static Vector fallbackClasses = new Vector();

    //************************************************************ Methods

    /**
     * Constructor() Finds a media file class that accepts the named file.
     */
    public MediaObjectInformation(String filePrePending) {
        boolean tmpBoolean;
        String tmpString;

        if (debug)
            System.out.println("MediaObjectInformation constructor - Entered name=" + filePrePending);
        // The lists are built on the first construction and reused afterwards.
        if (!classesInitialized)
            initializeClassLists();

        // A null name leaves mediaFile null, so every getter returns its empty value.
        if (filePrePending == null) {
            if (debug)
                System.out.println("MediaObjectInformation constructor - Exiting name=null");
            return;
        }
        tmpString = filePrePending;
        // The track specification is stripped from MP4 paths only for the existence and suffix
        // checks; load still receives the full original name. If stripping fails, construction
        // ends with no media file.
        if (Mp4File.isMp4Path(tmpString)) {
            try {
                tmpString = Mp4File.stripTrackSpec(tmpString);
            } catch (Exception e) {
                if (debug)
                    System.out.println("MediaObjectInformation constructor - Exiting invalid mp4 name");
                return;
            }
        }
        try {
            File f = new File(tmpString);
            // A name that is not an existing file is treated as a URL: it must parse, open and be
            // accepted by MediaFile.open, or the outer catch ends construction. An existing local
            // file skips this check.
            if (!f.exists()) {
                URL url = null;

                url = new URL(tmpString);
                InputStream in = url.openStream();
                try {
                    MediaFile f1 = MediaFile.open(UrlUtil.decodePath(url.getFile()), in);
                    f1.close();
                } catch (Exception e) {
                    // On a parse failure the stream is closed before the exception is rethrown to
                    // the outer catch.
                    in.close();
                    throw e;
                }
                if (debug)
                    System.out.println("MediaObjectInformation constructor - Found parser");
            }
        } catch (Exception e) {
            if (debug)
                System.out.println("MediaObjectInformation constructor - Exiting file doesn't exist");
            return;
        }
        mediaFile = null;
        // Upper-casing makes the suffix test case-insensitive against the upper-case list; for
        // example "clip.m4v" becomes "CLIP.M4V" and matches "M4V".
        tmpString = tmpString.toUpperCase();
        boolean success = false;

        // Only the first matching suffix is tried, because success is set on a match even if
        // loading fails; the fallback pass handles that case. endsWith does no dot check, so
        // "XMP3" also matches "MP3".
        for (int i = 0; i < extensions.size() && !success; i++) {
            String s = (String) extensions.elementAt(i);

            if (tmpString.endsWith(s)) {
                success = true;
                try {
                    // A new instance is made per lookup; load records the name, runs the class's
                    // validity check and returns its result. Exceptions are swallowed, and if load
                    // throws after instantiation, mediaFile holds an instance whose valid flag is
                    // false, which the test after the loop catches.
                    mediaFile = (MediaFile2) ((Class) extensionClasses.elementAt(i)).newInstance();
                    tmpBoolean = mediaFile.load(filePrePending);
                    if (!tmpBoolean)
                        mediaFile = null;
                    else
                        tmpBoolean = mediaFile.valid;
                    if (!tmpBoolean)
                        mediaFile = null;
                } catch (Exception e) {
                }
            }
        }
        if (mediaFile == null || !mediaFile.valid) {
            boolean foundIt = false;

            // Stops at the first class whose load reports the file valid.
            for (int i = 0; i < fallbackClasses.size() && !foundIt; i++) {
                try {
                    mediaFile = (MediaFile2) ((Class) fallbackClasses.elementAt(i)).newInstance();
                    tmpBoolean = mediaFile.load(filePrePending);
                    if (!tmpBoolean)
                        mediaFile = null;
                    else
                        tmpBoolean = mediaFile.valid;
                    if (!tmpBoolean)
                        mediaFile = null;
                    if (tmpBoolean)
                        foundIt = true;
                } catch (Exception e) {
                }
            }
        }
        if (debug) {
            String s;

            if (mediaFile != null && mediaFile.valid)
                s = new StringBuffer("true ").append(CodecNames.describe(mediaFile.getHeight(), mediaFile.getWidth())).toString();
            else
                s = "false";
            System.out.println(new StringBuffer("MediaObjectInformation constructor - Exiting valid media file=").append(s).toString());
        }
    }

    /**
     * Returns the shared zero Dimension from MediaFile2 when no media file was found.
     */
    public Dimension getSize() {
        if (mediaFile == null)
            return MediaFile2.getEmptySize();
        else
            return mediaFile.getSize();
    }

    /**
     * Delegates to the media file's duration, which is computed on first request and then cached;
     * 0 when no media file was found.
     */
    public long getDuration() {
        if (mediaFile == null)
            return MediaFile2.getEmptyDuration();
        else
            return mediaFile.getDuration();
    }

    public int getWidth() {
        if (mediaFile == null)
            return 0;
        else
            return mediaFile.getWidth();
    }

    public int getHeight() {
        if (mediaFile == null)
            return 0;
        else
            return mediaFile.getHeight();
    }

    /** The objectTypeIndication of the stream: the width, as the media file classes give it. */
    public int getObjectTypeIndication() {
        return getWidth();
    }

    /** The streamType of the stream: the height, as the media file classes give it. */
    public int getStreamType() {
        return getHeight();
    }

    /**
     * Classifies the file from the two codes: height 5 gives 2; height 4 gives 3 when width is 108
     * or 109 and 1 otherwise; any other height, including the 0 returned when no file was found,
     * gives 0. For example, height 4 with width 32 gives 1.
     */
    public int getMediaType() {
        int type1 = 0;

        switch (getHeight()) {
        default:
            break;

        case 4:
            switch (getWidth()) {
            default:
                type1 = 1;
                break;

            case 108:
            case 109:
                type1 = 3;
                break;
            }
            break;

        case 5:
            type1 = 2;
            break;
        }
        return type1;
    }

    /**
     * Each class is loaded by name, so a class that cannot be loaded only drops its suffixes and
     * its fallback entry instead of failing the whole lookup.
     */
    private static void initializeClassLists() {
        if (classesInitialized)
            return;
        // Set before loading, so a repeat call returns at once even when some classes failed to
        // load.
        classesInitialized = true;
        Class mpeg4VideoFileClass = null;

        try {
            mpeg4VideoFileClass = Class.forName("unnamed.Mpeg4VideoFile");
        } catch (Exception e) {
            if (debug)
                System.out.println(new StringBuffer("MediaObjectInformation.initializeClassLists() - Unable to create classes for Mpeg4VideoFile exception=").append(e).toString());
        }
        Class imageFileClass = null;

        try {
            imageFileClass = Class.forName("unnamed.ImageFile");
        } catch (Exception e) {
            if (debug)
                System.out.println(new StringBuffer("MediaObjectInformation.initializeClassLists() - Unable to create classes for ImageFile exception=").append(e).toString());
        }
        Class mp4FileClass = null;

        try {
            mp4FileClass = Class.forName("unnamed.Mp4Track");
        } catch (Exception e) {
            if (debug)
                System.out.println(new StringBuffer("MediaObjectInformation.initializeClassLists() - Unable to create classes for Mp4Track exception=").append(e).toString());
        }
        Class audioFileClass = null;

        try {
            audioFileClass = Class.forName("unnamed.AudioFile");
        } catch (Exception e) {
            if (debug)
                System.out.println(new StringBuffer("MediaObjectInformation.initializeClassLists() - Unable to create classes for AudioFile exception=").append(e).toString());
        }
        // Registration order here is the order in which suffixes are matched.
        if (mpeg4VideoFileClass != null) {
            extensions.add("263");
            extensionClasses.add(mpeg4VideoFileClass);
            extensions.add("CMP");
            extensionClasses.add(mpeg4VideoFileClass);
            extensions.add("M4V");
            extensionClasses.add(mpeg4VideoFileClass);
        }
        if (imageFileClass != null) {
            extensions.add("JPG");
            extensionClasses.add(imageFileClass);
            extensions.add("PNG");
            extensionClasses.add(imageFileClass);
        }
        if (mp4FileClass != null) {
            extensions.add("MP4");
            extensionClasses.add(mp4FileClass);
        }
        if (audioFileClass != null) {
            extensions.add("723");
            extensionClasses.add(audioFileClass);
            extensions.add("MP3");
            extensionClasses.add(audioFileClass);
            extensions.add("AAC");
            extensionClasses.add(audioFileClass);
            extensions.add("ADIF");
            extensionClasses.add(audioFileClass);
            extensions.add("ADTS");
            extensionClasses.add(audioFileClass);
        }
        // Fallback order is ImageFile, then Mpeg4VideoFile, then AudioFile.
        if (imageFileClass != null)
            fallbackClasses.add(imageFileClass);
        if (mpeg4VideoFileClass != null)
            fallbackClasses.add(mpeg4VideoFileClass);
        if (audioFileClass != null)
            fallbackClasses.add(audioFileClass);
    }

}
