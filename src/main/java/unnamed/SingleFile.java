/*
 * Gives MediaFile2 subclasses a file-backed implementation. determineIsValidFile opens the name as
 * a local file or, failing that, as a URL, and caches the width, height and size.
 * determineDuration reopens it and scans every access unit. Because determineDuration returns the
 * empty duration unless valid is true, the duration means something only after load has run the
 * validity check and set that flag.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public abstract class SingleFile extends MediaFile2 {

    //************************************************************ Instance variables

    /**
     * true -> Output debugging messages to stdout
     */
    private static boolean debug = false;

    /**
     * Filled by determineIsValidFile and zero until that check succeeds.
     */
    private int width = 0;
    private int height = 0;
    private Dimension size = new Dimension(0,0);

    //************************************************************ Methods

    /** Estimate the length of time for the media file. */
    public long determineDuration() {
        if ( ! this.valid ) {
            if (debug)
                System.out.println("MediaFile.determineDuration() - exiting not a valid file using default duration="+ getEmptyDuration() );
            return getEmptyDuration();
        }
        // A name that is not an existing file must parse as a URL; MalformedURLException is an
        // IOException, so a bad name yields the empty duration.
        try {
            File f = new File(fileName);
            MediaFile f1;

            if ( f.exists() )
                f1 = MediaFile.open(fileName);
            else {
                URL url = null;

                url = new URL(fileName);
                f1 = MediaFile.open(UrlUtil.decodePath(url.getFile()), url.openStream());
            }
            long lastAccessUnitCompositionTime = 0;
            double timeIncrement = 0.0;
            int numberOfAccessUnits = 0;

            // The finally closes the file even when reading a unit throws.
            try {
                for (CacheFrame frame = f1.nextAccessUnit(); frame != null ; frame = f1.nextAccessUnit()) {
                    lastAccessUnitCompositionTime = frame.end;
                    numberOfAccessUnits++;
                }
            } finally {
                f1.close();
            }
            if ( numberOfAccessUnits == 0 ) {
                if (debug)
                    System.out.println("MediaFile.determineDuration() - exiting no access units using default duration="+getEmptyDuration());
                return getEmptyDuration();
            }
            if (debug)
                System.out.println("MediaFile.determineDuration() - AccessUnit count="+ numberOfAccessUnits +" compositionTime="+ lastAccessUnitCompositionTime);
            // Duration is the last end value plus that value divided by (count - 1): 5 units with
            // a last end of 400 give an increment of 100 and a duration of 500, while a single
            // unit adds nothing.
            if ( numberOfAccessUnits > 1 )
                timeIncrement = ((double)lastAccessUnitCompositionTime)/(double)(numberOfAccessUnits-1);
            long duration = lastAccessUnitCompositionTime + (long)timeIncrement;
            if (debug)
                System.out.println("MediaFile.determineDuration() - exiting file duration ="+ duration );
            return duration;
        } catch (IOException e) {
            if (debug) {
                System.out.println("MediaFile.determineDuration() - IOException="+ e );
                e.printStackTrace();
                System.out.println("MediaFile.determineDuration() - exiting using default duration="+ getEmptyDuration() );
            }
            return getEmptyDuration();
        }
    }

    /** Determine if this file is a valid media file. */
    public boolean determineIsValidFile() {
        if (debug)
            System.out.println("SingleFile.determineIsValidFile() - entered");
        try {
            String tmpFileName = fileName;

            // A null name is reported invalid without opening anything.
            if ( tmpFileName == null ) {
                if (debug)
                    System.out.println("SingleFile.determineIsValidFile() - exiting fileName=null isValidFile=false");
                return false;
            }
            File f = new File(tmpFileName);
            MediaFile f1;

            if ( f.exists() )
                f1 = MediaFile.open(tmpFileName);
            else {
                URL url = null;

                url = new URL(tmpFileName);
                f1 = MediaFile.open(UrlUtil.decodePath(url.getFile()), url.openStream());
            }
            // The dimensions are copied before close; any exception, including one from these
            // getters, makes the check return false.
            width  = f1.getWidth();
            height = f1.getHeight();
            size = f1.getSize();
            f1.close();
        } catch (Exception e) {
            if (debug) {
                System.out.println("SingleFile.determineIsValidFromAU() - Exception="+e);
                e.printStackTrace();
                System.out.println("SingleFile.determineIsValidFromAU() - exiting isValidFile=false");
            }
            return false;
        }
        if (debug)
            System.out.println("SingleFile.determineIsValidFile() - exiting isValidFile=true");
        return true;
    }

    /** Dimensions of media image. */
    public Dimension getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
