/*
 * Helpers for printing bytes as two uppercase hex digits and for drawing a bounded random int.
 */
package unnamed;

import java.util.Random;

public class ByteHexUtil {
  
  public static String toHex( byte b ) {
	String result = "";
	int i = b;
	// Maps a negative byte into 0..255, e.g. -1 becomes 255 and prints as FF.
	if (i < 0) i += 256;
	
	int left = (i >> 4) & 0x0F;
	int rite = i & 0x0F;
	result = nibbleToHex(left) + nibbleToHex(rite);
	
	return result;
  }


  public static String nibbleToHex( int i ) {
	String result = "";
	if ( i < 0 || i > 15 )
		throw new NumberFormatException( "Nibble must lie in range [0,15]" );
	if ( i >= 0 && i <= 9 ) {
		result = String.valueOf( i );
	} else if ( i == 10 ) {
		result = "A";
	} else if ( i == 11 ) {
		result = "B";
	} else if ( i == 12 ) {
		result = "C";
	} else if ( i == 13 ) {
		result = "D";
	} else if ( i == 14 ) {
		result = "E";
	} else if ( i == 15 ) {
		result = "F";
	}
	
	return result;
  }
	
	public static void dump(byte[] buffer, int offset, int len, int per_line) {
		// Clamps len to the bytes left after offset; a line break comes before every per_line-th
		// byte.
		if (len > buffer.length - offset) len = buffer.length - offset;
		for(int i=0;i<len;i++) {
			if (i != 0 && i%per_line == 0) System.out.println();
			System.out.print(" " + toHex(buffer[offset+i]));
		}
		System.out.println();
	}
  
	public static int randomClamped(Random r, double min, double max) {
		// Scales over max-min+1 values and truncates, e.g. min 2 and max 5 give 2 + 4*[0,1), so
		// 2..5; the clamps keep the ends in range.
		int val = (int)(min + (1 + max - min)*r.nextDouble());
		if (val < min) val = (int)min;
		else if (val > max) val = (int)max;
		return val;
	}
  
}
