package unnamed;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64, over BouncyCastle: bytes are encoded, a text is decoded.
 */
public final class Scrambler
{
	private Scrambler()
	{
	}

	public static byte[] scramble(byte[] data)
	{
		return Base64.encode(data);
	}

	public static byte[] scramble(String text)
	{
		return Base64.decode(text);
	}
}
