/*
 * Holds an encoder mode, a numeric value and a byte size, read from and written as space-separated
 * text whose first word is one of six keywords. parse accepts the keyword alone for the two buffer
 * modes, a number for time, a size for size, and a number followed by a size for min and max. On
 * any mismatch it returns false and leaves the fields as they were, since they are assigned only
 * on success. toString writes the same form back, using mode as an index into KEYWORDS.
 */
package unnamed;

import java.util.StringTokenizer;

public class EncoderOptions {
	/**
	 * Constant strings
	 */
	private static final String[] KEYWORDS = { "minBuffer", "maxBuffer", "time", "size", "min", "max" };

	/**
	 * Instance variables
	 */
	public int mode;
	public double value;
	public int size;

	/**
	 * Constructors
	 */
	public EncoderOptions( ) {
		// mode indexes KEYWORDS, so it must stay between 0 and 5 for toString to work.
		mode = 2; //time
		value = 5.0;
		size = 0;
	}

	public EncoderOptions( final EncoderOptions t ) {
		mode = t.mode;
		value = t.value;
		size = t.size;
	}

	/**
	 * Parses a size
	 */
	private static int parseSize( final String sizeText ) throws NumberFormatException {
		if ( sizeText == null ) {
			throw new NumberFormatException();
		}
		final int kb = 1024;
		final int mb = kb * kb;
		final int gb = mb * kb;
		int mult = 1;
		String t = sizeText.toUpperCase();
		// The last character picks a binary multiplier and is stripped, so "4K" gives 4 * 1024 =
		// 4096; any other ending is parsed whole with multiplier 1.
		switch ( t.charAt(t.length() - 1) ) {
		case 'K':
			mult = kb;
			t = t.substring(0, t.length() - 1);
			break;
		case 'M':
			mult = mb;
			t = t.substring(0, t.length() - 1);
			break;
		case 'G':
			mult = gb;
			t = t.substring(0, t.length() - 1);
			break;
		default:
			mult = 1;
			break;
		}
		int ret = 0;
		ret = Integer.parseInt(t);
		// The product is unchecked int arithmetic: "3G" gives 3 * 1073741824, which wraps to
		// -1073741824.
		ret *= mult;
		return ret;
	}

	/**
	 * Parses a value
	 */
	private static double parseValue( final String valueText ) throws NumberFormatException {
		if ( valueText == null ) {
			throw new NumberFormatException();
		}
		return Double.parseDouble(valueText);
	}

	/**
	 * Parses the source text
	 */
	public boolean parse( final String sourceText ) {
		StringTokenizer strtok = new StringTokenizer(sourceText, " ");
		if ( !strtok.hasMoreTokens() ) {
			return false;
		}
		String mode = strtok.nextToken().trim();
		// An unknown keyword leaves thismode at -1, which matches no case and ends in return
		// false.
		int thismode = -1;
		for ( int i = 0; i < KEYWORDS.length; ++i ) {
			if ( mode.equalsIgnoreCase(KEYWORDS[i]) ) {
				thismode = i;
				break;
			}
		}
		switch ( thismode ) {
		case 2: //time
		case 3: //size
		case 4: //min
		case 5: //max
			// No break: once a second token is known to exist, time, size, min and max fall
			// through into the buffer cases below.
			if ( !strtok.hasMoreTokens() ) {
				return false;
			}

		case 0: //minBuffer
		case 1: //maxBuffer
			// Only minBuffer and maxBuffer take this branch; they accept no further tokens and
			// reset value and size to 0.
			if ( thismode <= 1 ) {
				if ( strtok.hasMoreTokens() ) {
					return false;
				}
				this.mode = thismode;
				value = 0;
				size = 0;
				return true;
			}
			double thisvalue = 0.0;
			// time, min and max read a number next; size skips this and goes straight to the size
			// token.
			switch ( thismode ) {
			case 2: //time
			case 4: //min
			case 5: //max
				String valueText = strtok.nextToken().trim();
				try {
					thisvalue = parseValue(valueText);
				}
				catch( NumberFormatException e ) {
					return false;
				}
				break;
			default:
			}
			switch ( thismode ) {
			case 2: //time
				if ( strtok.hasMoreTokens() ) {
					return false;
				}
				this.mode = thismode;
				value = thisvalue;
				size = 0;
				return true;
			case 4: //min
			case 5: //max
				// min and max need a third token, the size, and fall through to read it; time has
				// already returned above.
				if ( !strtok.hasMoreTokens() ) {
					return false;
				}

			default:
			}
			// Reached only by size, min and max; for example "max 2.5 4K" sets value 2.5 and size
			// 4096.
			String sizeText = strtok.nextToken().trim();
			if ( strtok.hasMoreTokens() ) {
				return false;
			}
			int thissize = 0;
			try {
				thissize = parseSize(sizeText);
			}
			catch( NumberFormatException e ) {
				return false;
			}
			switch ( thismode ) {
			case 3: //size
				this.mode = thismode;
				value = 0;
				size = thissize;
				return true;
			case 4: //min
			case 5: //max
				this.mode = thismode;
				value = thisvalue;
				size = thissize;
				return true;
			default:
			}

		}
		return false;
	}

	/**
	 * Gets this object as a string
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(KEYWORDS[mode]).append(" ");
		switch ( mode ) {
		case 2: //time
			buff.append(value);
			break;
		case 4: //min
		case 5: //max
			buff.append(value).append(" ").append(size);
			break;
		case 3: //size
			buff.append(size);
			break;
		default:
		}
		return buff.toString();
	}
}
