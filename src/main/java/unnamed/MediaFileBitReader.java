/*
 * Reads values of any bit width MSB-first from a file, keeping the last byte read in currentByte
 * and how many of its bits are used in bitPosition. The constructor opens nothing; rewind opens or
 * reopens the stream and must run before reading. I/O errors are printed, not thrown; close and
 * rewind return 1 on failure and 0 otherwise.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class MediaFileBitReader implements a bit reader for a media file 
 * with relative positioning
 */
public class MediaFileBitReader {

	public MediaFileBitReader( File mediaFile )
	{
		file = mediaFile;

		mediaStream = null;
		bitPosition = 0;
	}

	public int available()
	{
		int availableBytes = 0;
		try {
			availableBytes = mediaStream.available(); 
		} catch (IOException e) {
			System.out.println("Mpeg-4 media file error:" + e.getMessage() );
		}
		return availableBytes;
	}

	public int close()
	{
		int error = 0;

		if( mediaStream == null ){
			return error;
		}

		try {
			mediaStream.close(); 
			mediaStream = null;
		} catch (IOException e) {
			System.out.println("Mpeg-4 media file closing error:" + e.getMessage() );
			error = 1;
		}

		return error;
	}

	public int readByte()
	{
		int value = 0;

		try {
		        if ( bitPosition == 0 ) {
		            currentByte = mediaStream.read(); 
		            value = ( currentByte & 0xFF );
		        } else {
		            value = ( ( currentByte << bitPosition ) & 0xFF );
		            currentByte = mediaStream.read();
		            value += ( ((currentByte & 0xFF) >> ( 8 - bitPosition ) ) );
		        }
		} catch (IOException e) {
			System.out.println("Mpeg-4 media file read error:" + e.getMessage() );

			value = -1;
		}

		return value;
	}

	/**
	 * method readBits bits are read from MSB to LSB
	 *
     * @param nrOfBits - number of bits to read
	 * @return the value of bits read from the file
	*/
	public int readBits( int nrOfBits )
	{
        int value = 0;
        // Reading 12 bits from bitPosition 0 gives total 12: one loop step appends a second byte,
        // total drops to 4, and the 16-bit value is shifted right by 4. This leaves bitPosition 4,
        // and a following readBits(4) takes the low nibble and returns to 0.
        int totalBitsLeft = nrOfBits + bitPosition;

        try {
            if ( bitPosition == 0 ) {		// bits start at byte boundary
                currentByte = mediaStream.read(); 
                value = currentByte & 0xFF;
            } else {						// middle of byte
                value = (currentByte << bitPosition) & 0xFF;
                value = value >> bitPosition;
            }

            while (totalBitsLeft > 8) {
                value = value << 8;
                currentByte = mediaStream.read();
                value += currentByte & 0xFF;
                totalBitsLeft -= 8;
            }

            if( totalBitsLeft < 8 ) {
                value = value >> ( 8 - totalBitsLeft );
                bitPosition = totalBitsLeft;
            } else {
                bitPosition = ( totalBitsLeft - 8 );
            }
        } catch (IOException e) {
            System.out.println("Mpeg-4 media file read error:" + e.getMessage() );
        }

        return value;
	}

// internal work variables

	private File file;
	private FileInputStream mediaStream;

	private int currentByte;
	private int bitPosition;

	/**
	 * method rewind
	 *
	*/
	public int rewind()
	{
		int error = 0;

		bitPosition = 0;
		currentByte = 0;

		if(file == null) {
			return 1;
		}

		// The stream is closed and reopened at the file start; a missing file also returns 1.
		try {

			if(mediaStream != null) {
				mediaStream.close();
			}

			mediaStream = new FileInputStream(file);
		} catch(IOException exc) {
			System.out.println("Error [" + exc.getMessage() + "] rewinding Mpeg-4 media file.");
			error = 1;
		}

		return error;
	}

}
