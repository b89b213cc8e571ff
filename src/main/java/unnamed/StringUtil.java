/*
 * Text helpers: splitting on tabs, plain substring replacement, hand-written UTF-8 decoding and
 * encoding with surrogate-pair handling, and file-type checks on names and URLs. decodeUtf8 and
 * encodeUtf8 each make two passes, first sizing the output array and then filling it. codePointAt
 * lets encodeUtf8 treat a surrogate pair as a single code point. getMimeType splits a URL into
 * parts and maps the filename's extension to a video MIME type.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

public final class StringUtil {
	public static Timer timer = new Timer();
	
	/**
	 * Splits at every tab and keeps empty fields: "a\t\tb" gives a, an empty string and b, while
	 * an empty input gives one empty element.
	 */
	public static Vector splitTabs( String value)
	{
		Vector result = new Vector();
		StringBuffer current = new StringBuffer();
		int i, cp, len;
		
		for ( i = 0, len = value.length() ; i < len ; ++i )
		{
			cp = value.charAt( i);
			
			if ( cp == '\t')
			{
				result.addElement( current.toString());
				
				current.setLength( 0);
			}
			else
				current.append( ( char) cp);
		}
		
		result.addElement( current.toString());
		
		return result;
	}
	
	static {
		final char SPACE = 0x20;

		final char LATIN_SMALL_LETTER_A = 0x61;
		final char LATIN_SMALL_LETTER_B = 0x62;
		final char LATIN_SMALL_LETTER_C = 0x63;
		final char LATIN_SMALL_LETTER_D = 0x64;
		final char LATIN_SMALL_LETTER_E = 0x65;
		final char LATIN_SMALL_LETTER_F = 0x66;
		final char LATIN_SMALL_LETTER_G = 0x67;
		final char LATIN_SMALL_LETTER_H = 0x68;
		final char LATIN_SMALL_LETTER_I = 0x69;
		final char LATIN_SMALL_LETTER_J = 0x6a;
		final char LATIN_SMALL_LETTER_K = 0x6b;
		final char LATIN_SMALL_LETTER_L = 0x6c;
		final char LATIN_SMALL_LETTER_M = 0x6d;
		final char LATIN_SMALL_LETTER_N = 0x6e;
		final char LATIN_SMALL_LETTER_O = 0x6f;
		final char LATIN_SMALL_LETTER_P = 0x70;
		final char LATIN_SMALL_LETTER_Q = 0x71;
		final char LATIN_SMALL_LETTER_R = 0x72;
		final char LATIN_SMALL_LETTER_S = 0x73;
		final char LATIN_SMALL_LETTER_T = 0x74;
		final char LATIN_SMALL_LETTER_U = 0x75;
		final char LATIN_SMALL_LETTER_V = 0x76;
		final char LATIN_SMALL_LETTER_W = 0x77;
		final char LATIN_SMALL_LETTER_X = 0x78;
		final char LATIN_SMALL_LETTER_Y = 0x79;
		final char LATIN_SMALL_LETTER_Z = 0x7a;
		
		char[][] charmap = {
			{ SPACE, '0' },
			{ '1' },
			{ LATIN_SMALL_LETTER_A, LATIN_SMALL_LETTER_B, LATIN_SMALL_LETTER_C, '\uc3a0', '2' },
			{ LATIN_SMALL_LETTER_D, LATIN_SMALL_LETTER_E, LATIN_SMALL_LETTER_F, '\uc3a8', '\uc3a9', '3' },
			{ LATIN_SMALL_LETTER_G, LATIN_SMALL_LETTER_H, LATIN_SMALL_LETTER_I, '\uc3ac', '4' },
			{ LATIN_SMALL_LETTER_J, LATIN_SMALL_LETTER_K, LATIN_SMALL_LETTER_L, '5' },
			{ LATIN_SMALL_LETTER_M, LATIN_SMALL_LETTER_N, LATIN_SMALL_LETTER_O, '\uc3b2', '6' },
			{ LATIN_SMALL_LETTER_P, LATIN_SMALL_LETTER_Q, LATIN_SMALL_LETTER_R, LATIN_SMALL_LETTER_S, '7' },
			{ LATIN_SMALL_LETTER_T, LATIN_SMALL_LETTER_U, LATIN_SMALL_LETTER_V, '\uc3b9', '8' },
			{ LATIN_SMALL_LETTER_W, LATIN_SMALL_LETTER_X, LATIN_SMALL_LETTER_Y, LATIN_SMALL_LETTER_Z, '9' }
		};

		try {
			"".getBytes("UTF-8");
		}
		catch ( UnsupportedEncodingException exception) {
		}
	}
	
	/**
	 * Replaces each occurrence of f from left to right without rescanning the inserted text:
	 * replaceAll("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static final String replaceAll( String aStr, String f, String t)
	{
		StringBuffer buffer = new StringBuffer();
		int i;
		
		while ( ( i = aStr.indexOf( f)) != -1 )
		{
			buffer.append( aStr.substring( 0, i) + t);
			
			aStr = aStr.substring( i + f.length());
		}
		
		buffer.append( aStr);
		
		return buffer.toString();
	}

	/**
	 * First pass: start from the byte count and subtract per lead byte, 1 for a 2-byte sequence
	 * and 2 for a 3-byte one. A 4-byte sequence also subtracts 2, since four bytes become two
	 * chars. Continuation bytes match no branch. Example: bytes C3 A9 give a count of one char.
	 */
	public static final String decodeUtf8( byte[] bytes) {
		int len = bytes.length, i, counter;
		
		for ( i = counter = len ; i-- > 0 ; )
			if ( ( bytes [i] & 0x80) != 0 )
			{
				if ( ( bytes [i] & 0xe0) == 0xc0 )
					--counter;
				else if ( ( bytes [i] & 0xf0) == 0xe0 )
					counter -= 2;
				else if ( ( bytes [i] & 0xf8) == 0xf0 )
					counter -= 2;
			}
		
		char[] characters = new char[counter];
		char c;int j;
		
		// Second pass: each step consumes one whole sequence and writes one char, or two chars for
		// a 4-byte sequence.
		for ( i = j = 0 ; i < len ; ++j )
		{
			c = 0;
			
			if ( ( bytes [i] & 0x80) == 0 )
				c = ( char) bytes [i];
			else if ( ( bytes [i] & 0xe0) == 0xc0 )
				c = ( char) ( ( ( bytes [i] & 0x1f) << 6) | ( bytes [++i] & 0x3f));
			else if ( ( bytes [i] & 0xf0) == 0xe0 )
				c = ( char)
					( ( ( bytes [i] & 0x0f) << 12) | ( ( bytes [++i] & 0x3f) << 6) |
						( bytes [++i] & 0x3f));
			else if ( ( bytes [i] & 0xf8) == 0xf0 )
			{
				// The code point minus 0x10000 is split into a high and a low surrogate: F0 90 80
				// 80 decodes to 0x10000, so cp is 0 and the chars are D800 then DC00.
				int cp = ( ( ( bytes [i] & 0x07) << 18) | ( ( bytes [++i] & 0x3f) << 12) |
						( ( bytes [++i] & 0x3f) << 6) | ( bytes [++i] & 0x3f)) - 0x10000;
				characters [j++] = ( char) ( 0xd800 + ( cp >> 10));
				c = ( char) ( 0xdc00 + ( cp & 0x3ff));
			}
			
			characters [j] = c;
			++i;
		}
		
		return new String( characters);
	}

	/**
	 * First pass sizes the array. It starts at one byte per char and adds the extra bytes; a
	 * supplementary pair already counts as two chars, so it adds 2 to reach four bytes. Values no
	 * branch accepts, such as an unpaired surrogate or 0xFFFE, subtract one, and the second pass
	 * writes nothing for them.
	 */
	public static final byte[] encodeUtf8( String string) {
		char[] characters = string.toCharArray();
		int cp, counter, i;
		
		for ( i = 0, counter = characters.length ; i < characters.length ; ++i )
		{
			cp = codePointAt( characters, i);
			if ( cp > 0xffff )
				++i;
			
			if ( cp < 0 || cp > 0x7f )
				if ( cp >= 0x80 && cp <= 0x7ff )
					++counter;
				else if (
					( cp >= 0x800 && cp <= 0xd7ff ) ||
						( cp >= 0xe000 && cp <= 0xfffd ) )
					counter += 2;
				else if ( cp >= 0x10000 && cp <= 0x10ffff )
					counter += 2;
				else
					--counter;
		}
		
		byte[] bytes = new byte[counter];
		int j;
		
		// Example: U+00E9 gives (0xE9 & 0x7C0) >> 6 = 3, so the first byte is C3, then 0x80 | 0x29
		// = A9.
		for ( i = j = 0 ; i < characters.length ; ++i )
		{
			cp = codePointAt( characters, i);
			if ( cp > 0xffff )
				++i;
			
			if ( cp >= 0 && cp <= 0x7f )
				bytes [j++] = ( byte) ( cp & 0x7f);
			else if ( cp >= 0x80 && cp <= 0x7ff )
			{
				bytes [j++] = ( byte) ( ( ( cp & 0x7c0) >> 6) | 0xc0);
				bytes [j++] = ( byte) ( 0x80 | ( cp & 0x3f));
			}
			else if (
				( cp >= 0x800 && cp <= 0xd7ff ) ||
					( cp >= 0xe000 && cp <= 0xfffd ) )
			{
				bytes [j++] = ( byte) ( ( ( cp & 0xf000) >> 12) | 0xe0);
				bytes [j++] = ( byte) ( 0x80 | ( ( cp & 0xfc0) >> 6));
				bytes [j++] = ( byte) ( 0x80 | ( cp & 0x3f));
			}
			else if ( cp >= 0x10000 && cp <= 0x10ffff )
			{
				bytes [j++] = ( byte) ( ( ( cp & 0x1c0000) >> 18) | 0xf0);
				bytes [j++] = ( byte) ( 0x80 | ( ( cp & 0x3f000) >> 12));
				bytes [j++] = ( byte) ( 0x80 | ( ( cp & 0xfc0) >> 6));
				bytes [j++] = ( byte) ( 0x80 | ( cp & 0x3f));
			}
		}
		
		return bytes;
	}
	
	// The code point at i: a high and a low surrogate make one
	private static int codePointAt( char[] characters, int i) {
		// Example: D800 followed by DC00 gives 0x10000. A high surrogate that ends the array, or
		// is not followed by a low one, is returned as it is.
		if ( characters [i] >= 0xd800 && characters [i] <= 0xdbff && i + 1 < characters.length &&
			characters [i + 1] >= 0xdc00 && characters [i + 1] <= 0xdfff )
			return 0x10000 + ( ( characters [i] - 0xd800) << 10) + ( characters [i + 1] - 0xdc00);
		return characters [i];
	}
	
	/**
	 * Case-insensitive check of the name's ending against five video extensions.
	 */
	public static boolean isVideoFile( String filename)
	{
		filename = filename.toLowerCase();
		
		if ( filename.endsWith( ".mpg") || filename.endsWith( ".avi") || filename.endsWith( ".3gp") || filename.endsWith( ".3gpp") || filename.endsWith( ".mp4") )
			return true;
		
		return false;
	}
	
	/**
	 * Returns a video MIME type for the filename's extension, or an empty string for any other or
	 * missing extension. Example: /media/clip.MP4#t has no protocol or host, so the path is
	 * /media, the filename clip.MP4 and the fragment t, which gives video/mpeg4.
	 */
	public static String getMimeType( String url)
	{
		try
		{
			String fileExtension;
			int     index;
			String mimeType = "";
			
			// Split url into protocol, host, port,
			// path, filename and fragment
			String[]  urlData = new String[6];
			int       i;
			for (i=0; i<=5; i++)
			{
					urlData[i] = "";
			}
			StringBuffer tmpUrl = new StringBuffer( url);
			// read Protocol
			if ((index = url.indexOf(":")) > 0)
			{
					urlData[0] = url.substring(0, index);
					tmpUrl.delete(0, index+1);
			}
			else if (index == 0)
					throw new Exception("url format error - protocol");
			// A host is read only after a leading //, and a port only when a colon appears before
			// the first slash.
			if ((tmpUrl.length() > 2) &&
							(tmpUrl.charAt(0) == '/') && (tmpUrl.charAt(1) == '/'))
			{
					tmpUrl.delete(0, 2);
					// read Host
					if ((index = tmpUrl.toString().indexOf('/')) < 0)
							index = tmpUrl.length();
					int     portPos;
					if ((portPos = tmpUrl.toString().substring(0, index).indexOf(':')) >= 0)
					{
							if (portPos > index)
									throw new Exception("url format error - port");
							urlData[2] = tmpUrl.toString().substring(portPos+1, index);
					}
					else
							portPos = index;
					urlData[1] = tmpUrl.toString().substring(0, portPos);
					tmpUrl.delete(0, index);
			}
			
			if (tmpUrl.length() > 0)
			{
					// read Path
					String restUrl = tmpUrl.toString();
					// A slash at index 0 leaves the path empty. The text after the last slash, or
					// the whole rest when there is no slash, is split at # into filename and
					// fragment.
					if ((index = restUrl.lastIndexOf('/')) > 0)
							urlData[3] = restUrl.substring(0, index);
					if (index < restUrl.length()-1)
					{
							restUrl = restUrl.substring(index+1, restUrl.length());
							// read Filename
							if ((index = restUrl.indexOf("#")) >= 0)
							{
									urlData[4] = restUrl.substring(0, index);
									urlData[5] = restUrl.substring(index+1);
							}
							else
									urlData[4] = restUrl;
					}
			}
			// look for fileExtension in Filename
			fileExtension = "";
			// The extension is the text after the last dot, lowercased, so clip.MP4 gives mp4.
			if ((index = urlData[4].lastIndexOf('.')) >= 0)
			{
					fileExtension = urlData[4].substring(index+1).toLowerCase();
			}
			// translate fileExtension to MIME Type
			if (fileExtension.equals("mpg")) {
				  mimeType = "video/mpeg";
			}  else if (fileExtension.equals("avi")) {
				  mimeType = "video/x-msvideo";
			}  else if (fileExtension.equals("3gp") || fileExtension.equals("3gpp")) {
				  mimeType = "video/3gpp";
			}
			else if (fileExtension.equals("mp4"))
			{
					mimeType = "video/mpeg4";
			}

			return mimeType;
		}
		catch ( Throwable throwable)
		{
			// Whatever was thrown, checked or not, leaves unchanged and unwrapped, because
			// sneakyThrow never returns.
			throw sneakyThrow( throwable);
		}
	}
	
	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown) throws T {
		// The cast to T is erased at run time, so nothing is checked and thrown leaves as it is;
		// the RuntimeException return type lets callers write throw sneakyThrow(...).
		throw ( T) thrown;
	}
}
