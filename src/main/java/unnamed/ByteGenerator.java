package unnamed;

import org.bouncycastle.crypto.prng.DigestRandomGenerator;

/**
 * Digest-based random bytes for {@link CipherRandom}, over BouncyCastle.
 */
final class ByteGenerator extends DigestRandomGenerator
{
	ByteGenerator(GeneratorEngine engine)
	{
		super(engine);
	}

	void nextBytes(byte[] bytes, int len)
	{
		nextBytes(bytes, 0, len);
	}

	void addSeed(byte seed)
	{
		addSeedMaterial(new byte[] { seed });
	}
}
