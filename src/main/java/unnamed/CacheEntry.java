/*
 * Plain holder for a byte key, the record id it points at, and a short tag.
 */
package unnamed;

final class CacheEntry {
	byte[] key;
	int recordId;
	short type = ( short) ( 0);
}
