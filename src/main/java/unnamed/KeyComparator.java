/*
 * Orders byte-array keys by decoding both as UTF-8 and comparing the strings; if that charset is
 * unsupported, every pair compares equal.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class KeyComparator {
	public static int compare( byte[] b1, byte[] b2) {
		try
		{
			return new String( b1, "utf-8").compareTo( new String( b2, "utf-8") );
		}
		catch ( UnsupportedEncodingException uee) {
		}
		
		return 0;
	}
	
	KeyComparator() {
	}
	
	KeyComparator( RecordCache owner) {
		this();
	}
}
