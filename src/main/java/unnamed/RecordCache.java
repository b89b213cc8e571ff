/*
 * Stores byte-array values under byte-array keys in a RecordStore through a two-level sorted
 * index. Record 1 holds the top list, with one entry per page giving the page's first key, its
 * record id and its size. Each page record lists entries with a key, the id of the value record
 * and that record's type. put and get binary-search the top list to choose a page, load it into
 * the cached page and pageEntry fields unless it is already current, then search the page for the
 * exact key. open must run first, since it opens the store and loads or creates record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordCache {
	/**
	 * A page that grows past this many entries is split in two by put.
	 */
	private static final int PAGESIZE = 50;
	public String storeName;
	/**
	 * Top-level index, kept sorted by the comparator and written to record 1 by saveEntries(1,
	 * entries).
	 */
	private Vector entries = new Vector();
	private RecordStore recordStore;
	/**
	 * The one page currently held in memory, paired with the top-level entry that owns it; get and
	 * put reload only when the chosen top entry differs from pageEntry.
	 */
	private Vector page = null;
	private CacheEntry pageEntry = null;
	/**
	 * Values longer than this many bytes are split by writeRecord into a head record and chunk
	 * records of at most this size.
	 */
	private int maxValueSize = 64535;
	private KeyComparator comparator;
	
	/**
	 * Adds or replaces the value for key. An empty index gets its first page; a key already in the
	 * chosen page is rewritten in place; otherwise the key is inserted, and the page is saved, or
	 * split once it passes PAGESIZE. Any exception ends put silently, so the caller gets no signal
	 * of a failed write.
	 */
	public final synchronized void put( byte[] key, byte[] value) {
		try
		{
			CacheEntry entry;
			int i, index;
			
			// A non-exact findEntry returns null only when entries is empty, so this branch builds
			// the very first page.
			if ( ( entry = findEntry( entries, key, false) ) == null )
			{
				page = new Vector();
				// writeRecord receives this entry so it can set the entry's type to the stored
				// record type; the local hides the field of the same name.
				CacheEntry pageEntry;
				
				( pageEntry = new CacheEntry() ).recordId =
					writeRecord(
						-1, key, value, 0, value.length, StoreEntry.VALUE_TYPE, pageEntry );
				
				pageEntry.key = key;
				page.addElement( pageEntry);
				
				( this.pageEntry = new CacheEntry() ).key = key;
				// The page goes into a new links record; the top entry keeps that id, the page's
				// first key, and the page size in type.
				this.pageEntry.recordId = saveEntries( -1, page);
				this.pageEntry.type = ( short) page.size();
				
				entries.addElement( this.pageEntry);
				
				// Record 1 is rewritten after every change to the top list, so the stored index
				// matches memory.
				saveEntries( 1, entries);
				
				return;
			}
			
			// Load the chosen page unless it is already the cached one.
			if ( entry != this.pageEntry )
			{
				page = loadEntries( entry.recordId);
				pageEntry = entry;
				pageEntry.type = ( short) page.size();
			}
			
			CacheEntry storeEntry;
			
			if ( ( storeEntry = findEntry( page, key, true) ) != null )
			{
				// writeRecord can switch the entry between VALUE_TYPE and COMPVALUE_TYPE as the
				// new value crosses maxValueSize. setRecord keeps the id, so the page record needs
				// saving only when the type changed.
				short oldStoreType = storeEntry.type;
				
				writeRecord( storeEntry.recordId, key, value, 0, value.length, StoreEntry.VALUE_TYPE, storeEntry);
				
				if ( storeEntry.type != oldStoreType )
					saveEntries( entry.recordId, page);
				
				return;
			}
			
			( storeEntry = new CacheEntry() ).recordId =
				writeRecord( -1, key, value, 0, value.length, StoreEntry.VALUE_TYPE, storeEntry);
			
			storeEntry.key = key;
			insertEntry( page, storeEntry);
			
			// Still within PAGESIZE: save the page and its size. If the new key sorts before the
			// page's stored key, lower that key, so the top list keeps each page's smallest key.
			if ( page.size() <= PAGESIZE )
			{
				saveEntries( entry.recordId, page);
				
				entry.type = ( short) page.size();
				
				if ( comparator.compare( storeEntry.key, entry.key) < 0 )
				{
					entry.key = storeEntry.key;
					
					saveEntries( 1, entries);
				}
			}
			else
			{
				// Split: with 51 entries, indexes 25 to 50 (26 entries) are copied to a new page
				// and the lower 25 stay. The new page is saved as a new record and its first key
				// is inserted in the top list; the cached page remains the lower half.
				Vector newPageValues = new Vector();
				
				for ( i = this.page.size(), index = this.page.size() / 2 ; index < i ; ++index )
					newPageValues.addElement( this.page.elementAt( index) );
				
				// Runs once per copied entry, each time dropping the current last element.
				for ( index = this.page.size() / 2 ; index < i ; ++index )
				{
					this.page.removeElementAt( this.page.size() - 1);
				}
				
				saveEntries( entry.recordId, this.page);
				
				entry.type = ( short) this.page.size();
				
				CacheEntry nextEntry;
				
				( nextEntry = new CacheEntry() ).recordId = saveEntries( -1, newPageValues);
				
				nextEntry.key = ( ( CacheEntry) newPageValues.elementAt( 0) ).key;
				nextEntry.type = ( short) newPageValues.size();
				
				insertEntry( entries, nextEntry);
				
				saveEntries( 1, entries);
			}
		}
		catch ( Exception exception) {
		}
	}

	/**
	 * Returns the stored value, or null when the key is absent, the page can't be loaded, or any
	 * exception occurs.
	 */
	public final synchronized byte[] get( byte[] key) {
		try {
			CacheEntry invoker;
			
			// With an empty index findEntry returns null, which equals the still-null pageEntry,
			// so nothing loads and the null check below answers.
			if ( ( invoker = findEntry( entries, key, false) ) != pageEntry )
			{
				page = loadEntries( invoker.recordId);
				pageEntry = invoker;
				pageEntry.type = ( short) page.size();
			}
			
			// Also catches loadEntries returning null after a read failure.
			if ( page == null )
				return null;
			
			CacheEntry invoker1;
			
			if ( ( invoker1 = findEntry( page, key, true) ) == null )
				return null;
			
			return readValue( invoker1);
		}
		catch ( Exception exception) {
		}
		
		return null;
	}

	/**
	 * Returns true once the store is closed, false if closing throws.
	 */
	public final boolean close() {
		try
		{
			recordStore.closeRecordStore();
			
			return true;
		}
		catch ( Exception exception) {
		}
		
		return false;
	}

	/**
	 * Opens or creates the store named storeName. A store with no records gets a header record
	 * with no entries; it becomes record 1, because RMS numbers the first record 1. Otherwise
	 * record 1 is parsed into entries, and false is returned if parsing fails.
	 */
	public final boolean open() {
		try
		{
			recordStore = RecordStore.openRecordStore( storeName, true);
			
			if ( recordStore.getNumRecords() == 0 )
				writeRecord( -1, null, new byte [0], 0, 0, StoreEntry.HEADER_TYPE, null);
			else
				return ( entries = loadEntries( 1) ) != null;
			
			return true;
		}
		catch ( Exception exception) {
		}
		
		return false;
	}

	/**
	 * Returns the element at searchIndex's position, or null when it gives -1: for an empty list,
	 * or when exactMatch is set and no key is equal.
	 */
	private CacheEntry findEntry( Vector entries, byte[] key, boolean exactMatch) {
		int entryIndex;
		
		if ( ( entryIndex = searchIndex( entries, key, exactMatch) ) != -1 )
			return ( CacheEntry) entries.elementAt( entryIndex);
		
		return null;
	}

	/**
	 * Keeps the list sorted. The non-exact search gives a neighbouring index; the entry goes after
	 * that element when its key is greater, and before it otherwise. An empty list simply receives
	 * the entry.
	 */
	private void insertEntry( Vector entries, CacheEntry entry) {
		int indexAt;
		
		if ( ( indexAt = searchIndex( entries, entry.key, false) ) == -1 )
			entries.addElement( entry);
		else
		{
			CacheEntry entryAt = ( CacheEntry) entries.elementAt( indexAt);
			
			if ( comparator.compare( entry.key, entryAt.key) > 0 )
				entries.insertElementAt( entry, indexAt + 1);
			else
				entries.insertElementAt( entry, indexAt);
		}
	}

	/**
	 * Binary search in comparator order. It returns the index of an equal key; -1 for an empty
	 * list or a failed exact search; otherwise the last probed index, a neighbour of where the key
	 * belongs. The loop stops when the next midpoint repeats the last one. Example with keys a, c,
	 * e: key d probes 1, 2, 1 and returns 1 (c); key b probes 1, 0 and returns 0.
	 */
	private int searchIndex( Vector entries, byte[] key, boolean exactMatch) {
		int leftIndex = 0, rightIndex = entries.size(), size, middleIndex = -1;
		
		while ( rightIndex > leftIndex && middleIndex != leftIndex +
			( size = rightIndex - leftIndex) / 2 )
		{
			middleIndex = leftIndex + ( ( size = rightIndex - leftIndex) / 2);
			
			CacheEntry entryAt = ( CacheEntry) entries.elementAt( middleIndex);
			int compareResult;
			
			if ( ( compareResult = comparator.compare( entryAt.key, key) ) == 0 )
				return middleIndex;
			
			if ( compareResult < 0 )
				leftIndex = middleIndex;
			else
				rightIndex = middleIndex;
		}
		
		if ( exactMatch )
			return -1;
		
		return middleIndex;
	}

	/**
	 * Parses a header or links record: one type byte, then repeated entries of a short key length,
	 * the key bytes, an int record id and a short type, in the order saveEntries writes them. Any
	 * read error returns null rather than a partial list.
	 */
	private Vector loadEntries( int recordId) {
		Vector entries = new Vector();
		
		try
		{
			byte[] storeRecord = recordStore.getRecord( recordId);
			
			DataInputStream dataInputStream =
				new DataInputStream( new ByteArrayInputStream( storeRecord) );
			
			dataInputStream.readByte();
			
			for (; dataInputStream.available() > 0 ; )
			{
				CacheEntry entry = new CacheEntry();
				
				entry.key = new byte[dataInputStream.readShort()];
				
				dataInputStream.readFully( entry.key);
				
				entry.recordId = dataInputStream.readInt();
				entry.type = dataInputStream.readShort();
				
				entries.addElement( entry);
			}
		}
		catch ( Exception exception) {
			return null;
		}
		
		return entries;
	}

	/**
	 * Serializes the list in loadEntries' layout and hands it to writeRecord, which prepends the
	 * type byte. Id 1 is written as the header and any other id as a links record; -1 adds a new
	 * record, and the new id is returned.
	 */
	private int saveEntries( int recordId, Vector entries) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream( buffer);
		
		for ( Enumeration enumeration = entries.elements() ; enumeration.hasMoreElements() ; )
		{
			CacheEntry entry = ( CacheEntry) enumeration.nextElement();
			
			dataOutputStream.writeShort( entry.key.length);
			dataOutputStream.write( entry.key);
			dataOutputStream.writeInt( entry.recordId);
			dataOutputStream.writeShort( entry.type);
		}
		
		byte[] storeRecord = buffer.toByteArray();
		int newRecordId;
		
		if ( recordId == 1 )
			newRecordId = writeRecord(
				1, null, storeRecord, 0, storeRecord.length, StoreEntry.HEADER_TYPE, null);
		else
			newRecordId = writeRecord(
				recordId, null, storeRecord, 0, storeRecord.length, StoreEntry.LINKS_TYPE, null);
		
		return newRecordId;
	}

	/**
	 * Writes one record: a type byte, an optional key length and the key, then numberToWrite
	 * payload bytes from startIndex. A startRecordId of -1 adds a record, while a non-negative one
	 * overwrites that record; the id is returned. When cacheEntry is given, it receives the final
	 * record type. Store failures are rethrown as IOException.
	 */
	private int writeRecord(
		int startRecordId, byte[] key, byte[] value, int startIndex, int numberToWrite, byte type,
			CacheEntry cacheEntry) throws IOException {
		short keyLength = 0;
		byte[] byteRecord = null;
		
		// -1 marks a missing key; a null key writes neither a length nor key bytes.
		keyLength = ( short) ( key != null ? key.length : -1);
		
		// A VALUE_TYPE payload longer than maxValueSize gets no byteRecord here; the split step
		// below builds it.
		if ( type == StoreEntry.HEADER_TYPE || type == StoreEntry.LINKS_TYPE ||
			type == StoreEntry.COMPVALUE_TYPE || type == StoreEntry.COMPKEY_TYPE ||
				( type == StoreEntry.VALUE_TYPE && value.length <= maxValueSize) )
			byteRecord = value;
		
		// Chunk records carry the two-byte key but no length, so each starts with the 3 bytes that
		// readValue skips as COMPKEY_HEADER_SIZE.
		if ( type == StoreEntry.COMPKEY_TYPE )
			keyLength = -1;
		
		// Drop the chunk records of the previous split value
		if ( startRecordId > 0 && type == StoreEntry.VALUE_TYPE && cacheEntry != null &&
			cacheEntry.type == StoreEntry.COMPVALUE_TYPE )
		{
			// Walks the old head record's layout (type, key length, key, chunk count, chunk ids)
			// and deletes each chunk id. Errors are ignored, so the rewrite still goes ahead.
			int oldRecordId = startRecordId;
			RecordCache invoker = this;
			
			try
			{
				byte[] oldRecord = invoker.recordStore.getRecord( oldRecordId);
				
				DataInputStream dataInputStream =
					new DataInputStream( new ByteArrayInputStream( oldRecord) );
				
				dataInputStream.readByte();
				
				short oldKeyLength = dataInputStream.readShort();
				
				dataInputStream.read( new byte [oldKeyLength], 0, oldKeyLength);
				
				short size2 = dataInputStream.readShort();
				
				for ( int i10 = 0 ; i10 < size2 ; ++i10 )
				{
					int waste = dataInputStream.readInt();
					
					invoker.recordStore.deleteRecord( waste);
				}
			}
			catch ( Exception exception) {
			}
		}
		
		// Split a value that is too large into chunk records
		if ( type == StoreEntry.VALUE_TYPE && value.length > maxValueSize )
		{
			Vector compValues = new Vector();
			
			// Chunks start at offset maxValueSize, and each is stored first so its id is known.
			// For 150000 bytes there are two chunks: offsets 64535 to 129069, and 129070 to 149999
			// (20930 bytes).
			for ( int i = maxValueSize ; i < value.length ; i += maxValueSize )
			{
				int storeId = writeRecord(
					-1, new byte [] { 0,
					0 }, value, i, Math.min( maxValueSize, value.length - i ),
					StoreEntry.COMPKEY_TYPE, null);
				
				compValues.addElement( new Integer( storeId) );
			}
			
			try
			{
				// Head payload: the chunk count, the chunk ids, then the first maxValueSize bytes
				// of the value; readValue reassembles the value in that order.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream( buffer);
				
				dataOutputStream.writeShort( compValues.size());
				
				for ( Enumeration enumeration = compValues.elements() ; enumeration.hasMoreElements() ; )
					dataOutputStream.writeInt( ( ( Integer) enumeration.nextElement() ).intValue());
				
				dataOutputStream.write( value, 0, maxValueSize);
				byteRecord = buffer.toByteArray();
				type = StoreEntry.COMPVALUE_TYPE;
				// numberToWrite now covers the whole head payload; startIndex stays as given, and
				// put passes 0.
				numberToWrite = byteRecord.length;
			}
			catch ( Exception exception) {
			}
		}
		
		try
		{
			ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream( writeBuffer);
			
			dataOutputStream.write( type);
			
			if ( keyLength > 0 )
				dataOutputStream.writeShort( keyLength);
			
			if ( key != null )
				dataOutputStream.write( key);
			
			dataOutputStream.write( byteRecord, startIndex, numberToWrite);
			
			byte[] buffer = writeBuffer.toByteArray();
			
			if ( startRecordId >= 0 )
				recordStore.setRecord( startRecordId, buffer, 0, buffer.length);
			else
				startRecordId = recordStore.addRecord( buffer, 0, buffer.length);
			
			if ( cacheEntry != null )
				cacheEntry.type = ( short) type;
			
			return startRecordId;
		}
		catch ( Exception exception) {
			throw new IOException( exception.toString());
		}
	}

	/**
	 * Reads the value an entry points at and refreshes entry.type from the record's first byte.
	 * VALUE_TYPE: skip the key and return the rest. COMPVALUE_TYPE: skip the key, read the chunk
	 * ids, keep the head bytes, then append each chunk record minus its 3-byte header. Any other
	 * type, or any error, gives null.
	 */
	private byte[] readValue( CacheEntry entry) {
		try
		{
			byte[] storeRecord = recordStore.getRecord( entry.recordId);
			
			DataInputStream dataInputStream =
				new DataInputStream( new ByteArrayInputStream( storeRecord) );
			
			entry.type = ( short) dataInputStream.readByte();
			
			switch ( entry.type )
			{
				case StoreEntry.VALUE_TYPE:
					byte[] bytes = new byte [dataInputStream.readShort()];
					
					dataInputStream.read( bytes);
					bytes = new byte [dataInputStream.available()];
					dataInputStream.read( bytes);
					
					return bytes;
				
				case StoreEntry.COMPVALUE_TYPE:
					short length = 0;
					bytes = new byte [length = dataInputStream.readShort()];
					
					dataInputStream.read( bytes, 0, length);
					
					int[] readIds = new int [dataInputStream.readShort()];
					
					for ( int i = 0 ; i < readIds.length ; ++i )
					{
						readIds [i] = dataInputStream.readInt();
					}
					
					bytes = new byte [dataInputStream.available()];
					
					dataInputStream.read( bytes);
					
					ByteArrayOutputStream aos = new ByteArrayOutputStream();
					
					DataOutputStream dataOutputStream = new DataOutputStream( aos);
					
					dataOutputStream.write( bytes);
					
					for ( int i = 0 ; i < readIds.length ; ++i )
					{
						bytes = recordStore.getRecord( readIds [i]);
						
						dataOutputStream.write(
							bytes, StoreEntry.COMPKEY_HEADER_SIZE,
								bytes.length - StoreEntry.COMPKEY_HEADER_SIZE);
					}
					
					bytes = aos.toByteArray();
					
					return bytes;
			}
		}
		catch ( Exception exception) {
		}
		
		return null;
	}

	/**
	 * Record type tags stored in each record's first byte, and the length of the header that
	 * precedes a chunk's data.
	 */
	private static final class StoreEntry {
		static final byte HEADER_TYPE = 0;
		static final byte LINKS_TYPE = 1;
		static final byte VALUE_TYPE = 2;
		static final byte COMPVALUE_TYPE = 3;
		static final byte COMPKEY_TYPE = 4;
		static final int COMPKEY_HEADER_SIZE = 3;
	}

	/**
	 * Only names the store and sets up key ordering; recordStore stays null until open is called.
	 */
	public RecordCache( String storeName) {
		this.storeName = storeName;
		comparator = new KeyComparator( this);
	}
}
