/*
 * Keeps the device id and the access token as strings in two RMS record stores, rs_UDID and
 * rs_ACCESS_KEY, each of which uses only record 1. Constructing an instance opens both stores into
 * static fields that every static method then uses, so an instance must exist first;
 * PluginConnection's class initializer creates one. The getters read record 1, fall back to "" on
 * any error, and then write the value back, so once a getter has run its store holds a record.
 * Strings are converted to and from bytes with the platform default encoding.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsCredentialStore
{
	private static RecordStore UDID=null;
	private static RecordStore ACCESS_KEY=null;

	public RmsCredentialStore()
	{
		try
		{
			// The true flag creates each store on first use; if opening fails, the fields stay
			// null.
			UDID = RecordStore.openRecordStore("rs_UDID",true);
			ACCESS_KEY = RecordStore.openRecordStore("rs_ACCESS_KEY",true);
			EmptyHooks.debug();
		} catch (RecordStoreFullException rsfe)
		{
			rsfe.printStackTrace();
		} catch (RecordStoreException rse)
		{
			rse.printStackTrace();
		}
	}

	public static void saveUdid(String _str)
	{
		new StringBuffer().append("accesskeeper -> StoreTo_RMS_UDID : _str=").append(_str).toString();
		EmptyHooks.debug();
		try
		{
			// With at least one record, record 1 is overwritten; otherwise addRecord creates it,
			// and in a new store it gets id 1.
			if (UDID.getNumRecords()>0)
			{
				try
				{
					byte[] tmp = _str.getBytes();
					UDID.setRecord(1, tmp, 0, tmp.length);
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_UDID : _str=").append(_str).append(" updated first record ").toString();
					EmptyHooks.debug();
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_UDID : getNumRecords=").append(UDID.getNumRecords()).toString();
					EmptyHooks.debug();
				} catch (InvalidRecordIDException rsfe)
				{
					rsfe.printStackTrace();
				} catch (RecordStoreFullException rsfe)
				{
					rsfe.printStackTrace();
				} catch (RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			} else
			{
				try
				{
					byte[] buff = _str.getBytes();
					UDID.addRecord(buff,0,buff.length);
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_UDID : >key getNumRecords =").append(UDID.getNumRecords()).append("<added ro record").toString();
					EmptyHooks.debug();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
	}

	public static void saveAccessKey(String _str)
	{
		new StringBuffer().append("accesskeeper -> StoreTo_RMS_ACCESS_KEY : _str=").append(_str).toString();
		EmptyHooks.debug();
		try
		{
			// Same overwrite-or-add rule as saveUdid, applied to the token store.
			if (ACCESS_KEY.getNumRecords()>0)
			{
				try
				{
					byte[] tmp = _str.getBytes();
					ACCESS_KEY.setRecord(1, tmp, 0, tmp.length);
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_ACCESS_KEY : _str=").append(_str).append(" updated firsr record ").toString();
					EmptyHooks.debug();
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_ACCESS_KEY : getNumRecords=").append(ACCESS_KEY.getNumRecords()).toString();
					EmptyHooks.debug();
				} catch (InvalidRecordIDException rsfe)
				{
					rsfe.printStackTrace();
				} catch (RecordStoreFullException rsfe)
				{
					rsfe.printStackTrace();
				} catch (RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			} else
			{
				try
				{
					byte[] buff = _str.getBytes();
					ACCESS_KEY.addRecord(buff,0,buff.length);
					new StringBuffer().append("accesskeeper -> StoreTo_RMS_ACCESS_KEY : >key getNumRecords =").append(ACCESS_KEY.getNumRecords()).append("<added ro record").toString();
					EmptyHooks.debug();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
	}
	public static String getUdid()
	{
		String UDIDrecord = "";
		try
		{
			// getNumRecords is called before the null check below, so this needs the constructor
			// to have opened the store.
			new StringBuffer().append(">>accesskeeper -> getStored_UDID_from_RMS_UDID : >key getNumRecords =").append(UDID.getNumRecords()).toString();
			EmptyHooks.debug();
		} catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}

		new StringBuffer().append(">>accesskeeper ->  getStored_UDID_from_RMS_UDID  UDIDrecord= :").append(UDIDrecord).toString();
		EmptyHooks.debug();
		if (UDID!=null)
		{
			try
			{
				// Throws when record 1 does not exist yet, and the value then stays "".
				UDIDrecord = new String( UDID.getRecord(1));
			} catch (Exception e)
			{
				/* no stored record: keep the empty value */
			}
		}
		new StringBuffer().append(">>accesskeeper ->  getStored_UDID_from_RMS_UDID  UDIDrecord=:").append(UDIDrecord).toString();
		EmptyHooks.debug();
		// On the first call this adds an empty record 1, so later reads and saves find a record.
		saveUdid(UDIDrecord);
		return UDIDrecord;
	}
	public static String getAccessKey()
	{
		String accessrecord="";
		try
		{
			new StringBuffer().append(">>accesskeeper -> getStored_ACCESS_KEY_from_RMS_ACCESS_KEY : >key getNumRecords =").append(ACCESS_KEY.getNumRecords()).toString();
			EmptyHooks.debug();
		} catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}

		new StringBuffer().append(">>accesskeeper ->  getStored_ACCESS_KEY_from_RMS_ACCESS_KEY  accessrecord= :").append(accessrecord).toString();
		EmptyHooks.debug();
		if (ACCESS_KEY!=null)
		{
			try
			{
				accessrecord= new String( ACCESS_KEY.getRecord(1));
			} catch (Exception e)
			{
				/* no stored record: keep the empty value */
			}
		}
		new StringBuffer().append(">>accesskeeper ->  getStored_ACCESS_KEY_from_RMS_ACCESS_KEY  accessrecord=:").append(accessrecord).toString();
		EmptyHooks.debug();
		// As in getUdid, the value read is written back, and a missing record yields "".
		saveAccessKey(accessrecord);
		return accessrecord;
	}

}
