package unnamed;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * The digest under {@link ByteGenerator}: SHA-1, from BouncyCastle.
 */
final class GeneratorEngine extends SHA1Digest
{
}
