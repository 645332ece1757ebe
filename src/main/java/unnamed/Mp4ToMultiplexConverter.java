/*
 * Converts an MPEG-4 binary file into an MPEG-4 Multiplex binary by driving a native encoder
 * loaded by class name. Callers set inputFile, outputFile and a hint configuration through
 * setHintConfig, then call convert. convert maps the inherited mode to a profile, passes the hint
 * format and buffer limits to the encoder, runs it and reports the outcome. Each convert builds a
 * fresh encoder and drops it on every exit after creating it, so no encoder state carries between
 * calls.
 */
package unnamed;

public class Mp4ToMultiplexConverter extends ConversionTask {
   /**
    * Fixed at false here; when true, convert adds level 1 trace reports and prints stack traces.
    */
   private static boolean debugEnabled = false;
   private HintTrackConfig hintTrack = null;
   public FileResource inputFile = null;
   public FileResource outputFile = null;
   private MultiplexEncoder converter = null;
   
   public Mp4ToMultiplexConverter() {
      // The constructor only reports missing native support and does not throw, so convert has to
      // check again.
      if (!NativeSupport.isSupported()) {
         report(new ReportMessage(this, 3, 0, "MPEG-4 binary to MPEG-4 Multiplex binary conversion is not supported."));
      }
   }
   
   public boolean convert() {
      if (!NativeSupport.isSupported()) {
         report(new ReportMessage(this, 3, 0, "MPEG-4 binary to MPEG-4 Multiplex binary conversion is not supported."));
         return false;
      }
      try {
         // The engine class is named by NativeSupport.ENGINE; a missing class, a failed
         // instantiation or a class that is not a MultiplexEncoder all end in the catch below.
         converter = (MultiplexEncoder)Class.forName(NativeSupport.ENGINE).newInstance();
      } catch ( Exception e ) {
         String report = new StringBuffer( "Error converting from MPEG-4 binary to MPEG-4 Multiplex binary exception=" ).append( e ).toString();
         report( new ReportMessage( this, 3, 0, report ));
         if ( debugEnabled) {
            e.printStackTrace();
         }
         return false;
      }
      if( converter == null ) {
         report(new ReportMessage(this, 3, 0, "MPEG-4 binary to MPEG-4 Multiplex binary conversion is not supported."));
         return false;
      }
      
      try {
         int profile = 0;
         
         // Mode 0 gives profile 3, mode 1 gives 2, and modes 2 and 3 give 1; any other mode leaves
         // profile at 0.
         switch (mode) {
            case 0:
               profile = 3;
               break;
            case 1:
               profile = 2;
               break;
            case 2:
            case 3:
               profile = 1;
               break;
         }
         
         if ( debugEnabled ) {
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Trif.convert() -   inputFilename=" ).append( inputFile.filePath ).toString() ));
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Trif.convert() -  outputFilename=" ).append( outputFile.filePath ).toString() ));
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Trif.convert() -      hintFormat=" ).append( hintTrack.hintFormat).toString() ));
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Trif.convert() -  hintPacketSize=" ).append( hintTrack.bufferSpec).toString() ));
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Trif.convert() - bufferSizeLimit=\"" ).append( hintTrack.bufferSpec ).append( "\" type=" ).append( hintTrack.bufferSpec.mode ).append( " size=" ).append( hintTrack.bufferSpec.size ).append( " time=" ).append( hintTrack.bufferSpec.value ).toString() ));
         }
         
         // Set the profile
         converter.setProfile(profile);
         // The encoder must be configured before encode runs, and hintTrack, inputFile and
         // outputFile must already be set; a null one throws in this block, and the outer catch
         // reports that as a failed conversion.
         converter.setEnabled(true);
         converter.setHintFormat(hintTrack.hintFormat);
         converter.setBufferLimit(hintTrack.bufferSpec.mode, hintTrack.bufferSpec.size, hintTrack.bufferSpec.value);
         int status = converter.encode(inputFile.filePath, outputFile.filePath);
         if ( debugEnabled ) {
            report( new ReportMessage( this, 1, 0, new StringBuffer( "Mp42Mv4.convert() - status=" ).append( status ).toString() ));
         }
         // Any nonzero encoder status counts as failure.
         if ( status != 0 ) {
            report( new ReportMessage( this, 3, 0, "Error can not export to MPEG-4 Multiplex file. Possible problem is the need for a higher bitrate." ));
            converter = null;
            return false;
         } else {
            /*
             * Create log message with the initial delay
             */
            double fInitDelay = 0.01 * (int) (100.0 * converter.getInitialDelay() + 0.5);
            String message = new StringBuffer( "    Generated MPEG-4 Multiplex file - " ).append( outputFile.filePath ).append( " with an initial delay of " ).append( fInitDelay ).append( "s" ).toString();
            report( new ReportMessage( this, 0, 0, message ));
         }
      } catch ( Exception e ) {
         String report = new StringBuffer( "Error converting from MPEG-4 binary to MPEG-4 Multiplex binary exception=" ).append( e ).toString();
         report( new ReportMessage( this, 3, 0, report ));
         if ( debugEnabled ) {
            e.printStackTrace();
         }
         converter = null;
         return false;
      }
      converter = null;
      return true;
   }
   
   public void setHintConfig(ConfigurationSource config) {
      // Only a HintTrackConfig is kept; any other source is ignored and the previous hint
      // configuration stays.
      if (config instanceof HintTrackConfig) {
         hintTrack = (HintTrackConfig)config;
      }
   }
}
