/*
 * Saves and restores an object as one byte record in the RMS store "fbuploadpath". Subclasses
 * write and read their fields over Data streams; save serializes those fields into record 1, and
 * load feeds record 1 back. save returns false until load has run, so defaults cannot replace
 * stored data before it is read. Every subclass uses this one store name, so the last save
 * replaces whatever was stored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public abstract class PersistentRecord
{
	/** True once load() has been called */
	private boolean loaded=false;

	protected PersistentRecord() {}

	public final boolean save()
	{
		boolean success =false ;
		if (!loaded) return false;

		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buff);
		try
		{
			try
			{
				writeFields(out);
				out.flush();
				// An IOException from writeFields skips this call and lands in the empty catch, so
				// success stays false.
				success = writeRecordStore(buff.toByteArray(), "fbuploadpath");
				EmptyHooks.debug();
			} finally
			{
				out.close();
			}
		} catch (Exception e)
		{
		}
		new StringBuffer().append("success fimpath > ").append(success).toString();
		EmptyHooks.debug();
		return success;
	}

	public final void load()
	{
		// Null when the store or record 1 is absent, so on a first run the subclass keeps its
		// defaults.
		byte[] data = readRecordStore("fbuploadpath");
		if (data != null)
		{

			ByteArrayInputStream buff = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(buff);
			try
			{
				try
				{
					readFields(in);
				} finally
				{
					in.close();
				}
			} catch (Exception e)
			{
				// NOTE: ignore unreadable record store data
				EmptyHooks.debug();
			}
		}
		// Set even when readFields failed part way, so a later save writes whatever the fields
		// hold by then.
		loaded = true;
	}

	protected abstract void readFields(DataInputStream in) throws IOException;
	protected abstract boolean writeFields(DataOutputStream out) throws IOException;

	private static boolean writeRecordStore(byte[] data, String id)
	{
		boolean success = true;
		try
		{
			try
			{
				// Deleting first leaves a fresh store in which addRecord gives the single record
				// id 1; a store that does not exist makes this throw, which is ignored.
				RecordStore.deleteRecordStore(id);
			} catch (Exception ex)
			{
				EmptyHooks.debug();
			}
			RecordStore rs = RecordStore.openRecordStore(id, true);
			try
			{
				// NOTE: only one record is used
				if (rs.getNumRecords() == 0)
				{
					rs.addRecord(data, 0, data.length);
				} else
				{
					// Taken when the old store survived deletion; record 1 is overwritten in
					// place.
					rs.setRecord(1, data, 0, data.length);
				}
			} finally
			{
				rs.closeRecordStore();
			}
		} catch (Exception e)
		{
			new StringBuffer().append("writeData : ").append(success).toString();
			EmptyHooks.debug();
			success = false;
		}
		return success;
	}

	private static byte[] readRecordStore(String id)
	{
		new StringBuffer().append("loadData ").append(id).toString();
		EmptyHooks.debug();

		try
		{
			RecordStore rs = RecordStore.openRecordStore(id, false);
			try
			{
				byte[] data = rs.getRecord(1);
				return data;
			} finally
			{
				rs.closeRecordStore();
			}
		} catch (Exception e){
			new StringBuffer().append("loadData : Exception ").append(e).toString();
			EmptyHooks.debug();
			return null;
		}
	}
}
