package unnamed;

import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

/**
 * Right-to-left word reordering, plus a reversible Base64 character swap used for the handshake
 * payloads.
 */
public final class HebrewText
{
	static
	{
		char[] hebrewChars={'א','ב','ג','ד','ה','ו','ז','ח','ט','י','ך','כ','ל','ם','מ','ן','נ','ס','ע','ף','פ','ץ','צ','ק','ר','ש','ת'};
	}

	/**
       * Copies a StringBuffer
	 */
	private static StringBuffer copyBuffer(StringBuffer str) {
		StringBuffer temp = new StringBuffer("");
		char [] chars = str.toString().toCharArray();
		for (int c=0;c<chars.length;c++) {
			temp.append(chars[c]);
		}
		return temp;
	}

	/**
	 * Reorders a String with mixed Hebrew and English content for
	 * right-to-left display. Words must be separated by ' '.
	 * @param s The text to fix
	 * @return The fixed text
	 */

	public static String fixHebrewOrder(String s) {
		return reorderWords(new StringBuffer(s)).toString();
	}
	/**
       * Reorders the words in a StringBuffer, consuming its content
	 */
	private static StringBuffer reorderWords(StringBuffer s) {
		char [] chars = new char[s.length()];
		String word;
		Vector words = new Vector();
		StringBuffer reorderedS = null;
		StringBuffer tmp;
		// Example: "abc שלום" becomes "םולש abc". Hebrew words are mirrored letter by letter,
		// while runs of other words keep their own word and letter order.
		int i = (chars.length - 1);
		if (s!=null) {
			while((tmp = nextWord(s))!=null) {
				if (containsHebrew(tmp)) {
					// A Hebrew word first flushes the buffered non-Hebrew run, last word first, so
					// the run lands to its right in original order.
					while((words.size() > 0)) {
						word = (String) words.lastElement();
						for (int j = word.length()-1;j>=0;j--) {
							if (word.charAt(j) != ' ') {
								chars[i] = word.charAt(j);
								i--;
							}
						}
						// A separator always follows the flushed run here, since the Hebrew word
						// goes to its left.
						if (i>=0) {
							chars[i] = ' ';
							i--;
						}
						words.removeElement(words.lastElement());
					}
					tmp = copyBuffer(tmp);
					// Hebrew word characters, trailing space included, are written leftward, which
					// reverses them.
					for (int j = 0;j < tmp.length();j++) {
						chars[i] = tmp.charAt(j);
						i--;
					}
				} else {
					words.addElement(tmp.toString());
				}
				// Removes the consumed word; when nextWord returned s itself this empties s and
				// ends the loop.
				s.delete(0,tmp.length());
			}
			while((words.size() > 0)) {
				word = (String) words.lastElement();
				for (int j = word.length()-1;j>=0;j--) {
					if (word.charAt(j) != ' ') {
						chars[i] = word.charAt(j);
						i--;
					}
				}
				// No space after the leftmost remaining word, so the run gets no leading
				// separator.
				if ((i>=0) && (words.size() > 1)){
					chars[i] = ' ';
					i--;
				}
				words.removeElement(words.lastElement());
			}
		}
		reorderedS = new StringBuffer(new String(chars));
		return reorderedS;
	}
	/**
       * Tells if a StringBuffer has a Hebrew character inside of it
	 */
	private static boolean containsHebrew(StringBuffer str) {
		for (int j = 0;j < str.length();j++) {
			// 1488..1514 are U+05D0..U+05EA, the Hebrew letters; points and other marks in the
			// block do not count.
			if ((str.charAt(j) >= 1488) && (str.charAt(j) <= 1514) ) {
				return true;
			}
		}
		return false;
	}
	/**
       * Returns the next word from a StringBuffer
	 */
	private static StringBuffer nextWord(StringBuffer str) {
		// A word comes back with its trailing space. "ab cd" gives "ab ", a run of leading spaces
		// is its own token, and a lone trailing space gives null.
		int i;
		/* loop one char at a time */
		for (i = 0;i<str.length();i++) {
			/* check if currrent char is a spaces */
			if (str.charAt(i) == ' ') {
				/* if previous char is not a space , we have found next word */
				if ((i>0) && (str.charAt(i-1) != ' ')) {
					return new StringBuffer(str.toString().substring(0,i+1));
				} else if ((i+1 < str.length()) && (str.charAt(i+1) != ' ')) {
					return new StringBuffer(str.toString().substring(0,i+1));
				} else if ((i+1 == str.length())) {
					return null;
				}
			}
		}
		if ((i == str.length()) && !(str.toString().equals(""))) {
			// The last word is the buffer itself, not a copy.
			return str;
		} else {
			return null;
		}
	}
        
	/**
	 * Passes the UTF-8 form of the text through Base64, then swaps
	 * the characters at positions 1 and 6.
	 */
  	public static String encodeText( String text ) 
	{
		// The UTF-8 form must be at least 4 bytes so the Base64 text has a position 6; shorter
		// input throws StringIndexOutOfBoundsException.
		String temp=new String( Base64.encode(StringUtil.encodeUtf8(text)) );
 
		String f=temp.substring(0,1);
		String s=temp.substring(1,2);
		String l=temp.substring(6,7);
 
		// Example: "abcd" encodes to "YWJjZA==", and swapping positions 1 and 6 gives "Y=JjZAW=".
		StringBuffer buf=new StringBuffer( f );
		buf.append(l);
		buf.append(temp.substring(2,6));
		buf.append(s);
		buf.append(temp.substring(7));
		return buf.toString();
	}
 
	/**
	 * Swaps the characters at positions 1 and 6, then passes the result
	 * through Base64.
	 */
	public static String decodeText(String text ) 
	{
		// The swap is its own inverse, so this undoes encodeText's reordering; the same
		// 7-character minimum applies.
		String f=text.substring(0,1);
		String s=text.substring(1,2);
		String l=text.substring(6,7);
 
		StringBuffer buf=new StringBuffer( f );
		buf.append(l);
		buf.append(text.substring(2,6));
		buf.append(s);
		buf.append(text.substring(7));
		text=buf.toString();
		// Decoded bytes are read with the platform default encoding.
		text=new String( Base64.decode(text)) ;
		return text;
	}
}
