/*
 * Random subclass whose bits come from a SHA-1 DigestRandomGenerator instead of Random's own
 * generator; nextInt and next read fresh digest bytes on every call.
 */
package unnamed;

import java.util.Random;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

public final class CipherRandom extends Random {
	static {
		new CipherRandom( new DigestRandomGenerator( new SHA1Digest()));
	}
	
	private DigestRandomGenerator cipher;
	
	private CipherRandom(DigestRandomGenerator b) {
		super( 0);
		
		cipher = b;
	}
	
	public CipherRandom() {
		super( 0);
		
		cipher = new DigestRandomGenerator( new SHA1Digest());
		
		setSeed( System.currentTimeMillis());
	}
	
	private void fillBytes( byte[] arr) {
		cipher.nextBytes( arr, 0, arr.length);
	}
	
	/**
	 * Random's constructor calls this with 0 before cipher is assigned, and the zero check skips
	 * that call; any other seed is fed in as eight single bytes, lowest byte first.
	 */
	public final void setSeed( long seed) {
		if ( seed != 0 )
			synchronized ( cipher) {
				for ( int i = 0 ; i++ != 8 ; )
				{
					cipher.addSeedMaterial( new byte[] { ( byte) seed});
					
					seed >>>= 8;
				}
			}
	}
	
	public final int nextInt() {
		byte[] arr = new byte[4];
		
		fillBytes( arr);
		
		int n = 0, i = 0;
		
		for ( ; i < 4 ; ++i )
			n = ( n << 8) + ( arr [i] & 255);
		
		return n;
	}
	
	/**
	 * Draws (n + 7) / 8 bytes, joins them big-endian and keeps the low n bits; for n = 31 it reads
	 * four bytes and masks with 0x7fffffff.
	 */
	protected final int next( int n) {
		byte[] arr = new byte[( n + 7) / 8];
		
		fillBytes( arr);
		
		int r = 0, i = 0;
		
		for ( ; i < arr.length ; ++i )
			r = ( r << 8) + ( arr [i] & 255);
		
		return r & ( int) ( ( 1L << n) - 1);
	}
}
