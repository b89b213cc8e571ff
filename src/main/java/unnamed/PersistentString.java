/*
 * Persists one string, value, through the shared single-record store, as a modified-UTF-8 entry
 * written with writeUTF.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PersistentString extends PersistentRecord
{

	public static PersistentString instance;

	protected final void readFields(DataInputStream in) throws IOException
	{
		value = in.readUTF();
	}

	protected final boolean writeFields(DataOutputStream out) throws IOException
	{
		// writeUTF throws on null, so a null value is written as the empty string and also kept as
		// such.
		if (value == null)
		{
			value = "";
		}
		out.writeUTF(value);
		return true; // Success
	}

	public String value = "";
}
