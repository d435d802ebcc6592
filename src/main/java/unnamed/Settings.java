package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The options, by index, and the program's numbered records, both kept in RMS. Numbers and flag
 * sets share one table; options 10 (server "host:port"), 11 (account id), 12 (login) and 13
 * (contact ids, comma separated) hold strings.
 */
public final class Settings
{
	/**
	 * Every string option starts as this, and setString maps null to it, so getString never
	 * returns null.
	 */
	public static final String	emptyText	= "";

	private static final int	COUNT		= 256;
	private static final long[]	values		= new long[COUNT];
	private static final String[]	strings		= new String[COUNT];
	private static final Settings	instance	= new Settings();

	/**
	 * Runs after the arrays above are created, since static fields are set in textual order;
	 * placed earlier, load would find them null.
	 */
	static
	{
		load();
	}

	private Settings()
	{
	}

	public static Settings getInstance()
	{
		return instance;
	}

	private static void setDefaults()
	{
		for (int i = 0; i < COUNT; i++)
		{
			values[i] = 0;
			strings[i] = emptyText;
		}
		strings[10] = "localhost:5190";
		strings[11] = "1001";
		strings[12] = "me";
		strings[13] = "1002,1003";
	}

	/**
	 * Reads the options saved by save(); a missing or broken record leaves the defaults.
	 */
	public static void load()
	{
		// Defaults go in first, so options absent from the record keep them.
		setDefaults();
		byte[] data = loadRecord(0);
		if (data == null)
		{
			return;
		}
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Layout is a short count of (short index, long) pairs, then a short count of (short
			// index, UTF) pairs; entries read before a failure stay set.
			for (int n = in.readShort(); n > 0; n--)
			{
				values[in.readShort()] = in.readLong();
			}
			for (int n = in.readShort(); n > 0; n--)
			{
				int index = in.readShort();
				strings[index] = in.readUTF();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int n = 0;
			for (int i = 0; i < COUNT; i++)
			{
				// Zero numbers are skipped, since load has already set every number to zero.
				n += values[i] != 0 ? 1 : 0;
			}
			out.writeShort(n);
			for (int i = 0; i < COUNT; i++)
			{
				if (values[i] != 0)
				{
					out.writeShort(i);
					out.writeLong(values[i]);
				}
			}
			// All 256 strings are written, empty ones included; a string over 65535 UTF bytes
			// makes writeUTF throw and nothing is saved.
			out.writeShort(COUNT);
			for (int i = 0; i < COUNT; i++)
			{
				out.writeShort(i);
				out.writeUTF(strings[i]);
			}
			saveRecord(0, bytes.toByteArray());
		}
		catch (Exception e)
		{
		}
	}

	public static int getInt(int index)
	{
		// Only the low 32 bits of the stored long are returned.
		return (int) values[index];
	}

	public static void setInt(int index, long value)
	{
		values[index] = value;
	}

	public static boolean getBoolean(int index)
	{
		return values[index] != 0;
	}

	public static boolean hasFlag(int index, long mask)
	{
		return (values[index] & mask) != 0;
	}

	public static String getString(int index)
	{
		return strings[index];
	}

	public static void setString(int index, String value)
	{
		strings[index] = value == null ? emptyText : value;
	}

	/**
	 * Option 176 holds the menu layout mode; 0 keeps menus centred.
	 */
	public static byte getLayoutMode()
	{
		return (byte) getInt(176);
	}

	/**
	 * Stores the icon palette choice (option 93).
	 */
	public final void setPalette(byte palette)
	{
		setInt(93, palette);
		save();
	}

	/**
	 * Record id names its own record store; null when nothing is stored.
	 */
	public static byte[] loadRecord(int id)
	{
		try
		{
			// Record 0 lives in store "r0"; create is off so reading never makes an empty store.
			RecordStore store = RecordStore.openRecordStore("r" + id, false);
			try
			{
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void saveRecord(int id, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("r" + id, true);
			try
			{
				// The first record added to a fresh store gets id 1, the only id used here.
				if (store.getNumRecords() > 0)
				{
					store.setRecord(1, data, 0, data.length);
				}
				else
				{
					store.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}
}
