/*
 * Computes where a file's directory lies relative to a base file's directory, and judges whether a
 * path is absolute; both methods accept local files, reachable URLs and plain path strings.
 * relativePath tries an existing file first, then a URL. After that it matches the first path
 * segment, using File.separator, backslash and slash in turn. It hands the two directory strings
 * to relativePathWithSeparator, which walks both token lists and builds a result of ../ steps and
 * directory names.
 */
package unnamed;

import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;

public class PathUtils {
     /**
      * Returns path's directory relative to base's directory when a common root is found.
      * Otherwise it returns path's own prefix through its last separator, and an empty string for
      * a null path.
      */
     public static String relativePath(final String path, final String base) {
          if ( path == null ) {	// no path specified
               return "";
          }

          if ( path == null ) {
               return "";
          }
          
          File workingPath = new File( path );
          // Both paths are reduced to their parent directories by dropping the text after the last
          // separator, so file names never enter the comparison.
          if ( workingPath.exists() && base != null ) {
               String workingPathCanonical = workingPath.getAbsolutePath();
               File workingBase = new File( base );
               String workingBaseCanonical = workingBase.getAbsolutePath();
               // Canonical paths are used only when base also exists; if canonicalisation throws,
               // the absolute paths already computed are kept.
               try {
                    if ( workingBase.exists() ) {
                         workingPathCanonical = workingPath.getCanonicalPath();
                         workingBaseCanonical = workingBase.getCanonicalPath();
                    }
               } catch ( Exception e ) {
               }
               return relativePathWithSeparator( workingPathCanonical.substring( 0, workingPathCanonical.lastIndexOf(File.separator) ), workingBaseCanonical.substring( 0, workingBaseCanonical.lastIndexOf(File.separator) ), File.separator );
          }
          try {
               // Opening and closing the stream checks that the URL can be reached. A reachable
               // URL returns its prefix through the last slash, while a malformed or unreachable
               // one falls to the catch.
               final URL temp = new URL( path );
               temp.openStream().close();
               return path.substring( 0, path.lastIndexOf( "/" ) + 1 );
          } catch ( Exception e ) {
               if ( base != null) {
                    // The text before the first separator acts as a root, and a relative form is
                    // tried only when it matches. Where File.separator is a slash, /data/in/f.mp4
                    // against /data/out/g.xmt has empty roots on both sides and gives ../in/.
                    int pathVolumeEnd = path.indexOf(File.separator);
                    int baseVolumeEnd = base.indexOf(File.separator);
                    if ( pathVolumeEnd >= 0 && baseVolumeEnd >= 0 && 
                              path.substring(0, pathVolumeEnd).equals(base.substring(0, baseVolumeEnd)) ) {
                         return relativePathWithSeparator( path.substring( 0, path.lastIndexOf(File.separator) ), base.substring( 0, base.lastIndexOf(File.separator) ), File.separator );
                    }
                    pathVolumeEnd = path.indexOf("\\");
                    baseVolumeEnd = base.indexOf("\\");
                    if ( pathVolumeEnd >= 0 && baseVolumeEnd >= 0 && 
                              path.substring(0, pathVolumeEnd).equals(base.substring(0, baseVolumeEnd)) ) {
                         return relativePathWithSeparator(path.substring( 0, path.lastIndexOf("\\") ), base.substring( 0, base.lastIndexOf("\\") ), "\\");
                    }
                    pathVolumeEnd = path.indexOf("/");
                    baseVolumeEnd = base.indexOf("/");
                    if ( pathVolumeEnd >= 0 && baseVolumeEnd >= 0 && 
                              path.substring(0, pathVolumeEnd).equals(base.substring(0, baseVolumeEnd)) ) {
                         return relativePathWithSeparator(path.substring( 0, path.lastIndexOf("/") ), base.substring( 0, base.lastIndexOf("/") ), "/");
                    }
               }
               // With no shared root, the path is cut after whichever of the three separators
               // comes last; a path with none gives end = -1 and so an empty string.
               int end = path.lastIndexOf( File.separator );
               int endSl = path.lastIndexOf( "/" );
               int endBs = path.lastIndexOf( "\\" );
               
               if (end < endSl) {
                    end = endSl;
               }
               if (end < endBs) {
                    end = endBs;
               }
               return path.substring( 0, end + 1);
          }
     }

     /**
      * Takes directory strings without trailing separators. The loop leaves fileToken and
      * baseToken at the first pair that differs, or at the last pair read when either list runs
      * out; the four branches below then decide by which lists still hold tokens.
      */
     private static String relativePathWithSeparator(final String filePathStr, final String basePathStr, final String separator) {
          if (filePathStr.equals(basePathStr)) {
               return "";
          }
                    
          StringTokenizer filePathTokens = new StringTokenizer(filePathStr, separator);
          StringTokenizer basePathTokens = new StringTokenizer(basePathStr, separator);
          
          if (! filePathTokens.hasMoreElements() || ! basePathTokens.hasMoreElements()) {
               return filePathStr;
          }
          
          String fileToken = filePathTokens.nextToken();
          String baseToken = basePathTokens.nextToken();
          // Differing first segments mean there is no common root, so the file path itself is
          // returned with a trailing separator.
          if (! fileToken.equals(baseToken)) {
               // The first element was not the same so just return the input path
               String filePath = filePathStr;
               if (! filePath.endsWith(separator)) {
                    filePath = new StringBuffer(filePath).append(separator).toString();
               }
               return filePath;
          }
          
          while (filePathTokens.hasMoreElements() && basePathTokens.hasMoreElements() && fileToken.equals(baseToken)) {
               fileToken = filePathTokens.nextToken();
               baseToken = basePathTokens.nextToken();
          }
          
          StringBuffer relativePath = new StringBuffer();
          // Same depth: a/b against a/c gives ../b/, and identical last tokens give an empty
          // string.
          if (! filePathTokens.hasMoreElements() && ! basePathTokens.hasMoreElements()) {
               if (! fileToken.equals(baseToken) ) {
                    relativePath.append("..").append(separator);
                    relativePath.append(fileToken).append(separator);
               }
               
          } else if (! filePathTokens.hasMoreElements()) {
               // Path is shorter: a/b against a/b/c/d ends on the equal tokens b, so only one ../
               // per remaining base token is written, giving ../../.
               boolean filePathDone = fileToken.equals(baseToken);
               if (! filePathDone) {
                    relativePath.append("..").append(separator);
               }
               while (basePathTokens.hasMoreElements()) {
                    basePathTokens.nextToken();
                    relativePath.append("..").append(separator);
               }
               if (! filePathDone) {
                    relativePath.append(fileToken).append(separator);
               }
               
          } else if (! basePathTokens.hasMoreElements()) {
               // Base is shorter: a/b/c against a/b gives c/.
               if (! fileToken.equals(baseToken) ) {
                    relativePath.append("..").append(separator);
                    relativePath.append(fileToken).append(separator);
               }
               while (filePathTokens.hasMoreElements()) {
                    fileToken = filePathTokens.nextToken();
                    relativePath.append(fileToken).append(separator);
               }
               
          } else {
               // Both diverge before either ends: a/x/y against a/p/q gives ../ for p, ../ for q,
               // then x/ and y/, so ../../x/y/.
               relativePath.append("..").append(separator);
               while (basePathTokens.hasMoreElements()) {
                    basePathTokens.nextToken();
                    relativePath.append("..").append(separator);
               }
               relativePath.append(fileToken).append(separator);
               while (filePathTokens.hasMoreElements()) {
                    fileToken = filePathTokens.nextToken();
                    relativePath.append(fileToken).append(separator);
               }
          }          
          return relativePath.toString();
     }

     /**
      * Null and empty paths are not absolute, and existing files use File.isAbsolute. Otherwise a
      * reachable URL or any string containing :// counts as absolute, and the rest fall back to
      * File.isAbsolute on the string.
      */
     public static boolean isAbsolute( final String path ) {
          boolean bReturn = false;

          if ( path == null || path.equals( "" ) ) {
               return bReturn;
          }

          File workingPath = new File( path );
          if ( workingPath.exists() ) {
               bReturn = workingPath.isAbsolute();
               return bReturn;
          }
          try {
               final URL temp = new URL( path );
               bReturn = true;
               temp.openStream().close();
               return bReturn;
          } catch ( Exception e ) {
          }

          if ( path.indexOf( "://" ) >= 0 ) {
               return true;
          }
          bReturn = workingPath.isAbsolute();
          return bReturn;
     }
}
