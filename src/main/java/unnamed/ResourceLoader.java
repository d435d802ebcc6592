package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The program's own resource store in RMS: each record holds a name and the file's bytes. A stored
 * copy stands in for the jar resource of the same name.
 */
public final class ResourceLoader
{
	private static final String			STORE		= "res";
	private static final ResourceLoader	instance	= new ResourceLoader();

	private ResourceLoader()
	{
	}

	public static ResourceLoader getInstance()
	{
		return instance;
	}

	/**
	 * The stored copy of the path's file name first, else the jar resource; null when neither
	 * exists.
	 */
	public static InputStream open(String path)
	{
		// Only the last path segment keys the stored copy, so "/img/a.png" and "/a.png" both look
		// up "a.png".
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = instance.read(name);
		if (data != null)
		{
			return new ByteArrayInputStream(data);
		}
		// A leading '/' makes Class.getResourceAsStream resolve from the jar root instead of this
		// class's package.
		return ResourceLoader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
	}

	public static boolean isAvailable()
	{
		try
		{
			// Opening with create set makes the store on first use, so this only tests whether RMS
			// can be opened at all.
			RecordStore.openRecordStore(STORE, true).closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static int getFreeSpace()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try
			{
				return store.getSizeAvailable();
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * The names of the stored files, in store order.
	 */
	public final Vector list()
	{
		Vector names = new Vector();
		find(null, names);
		return names;
	}

	public final byte[] read(String name)
	{
		Vector found = new Vector();
		find(name, found);
		return found.size() > 0 ? (byte[]) found.elementAt(0) : null;
	}

	public final void store(String name, InputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Record layout is the writeUTF name followed by the raw bytes to the end; find reads the
		// rest back with available().
		out.writeUTF(name);
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		// The whole input is read before the old copy goes, so a failing stream leaves the stored
		// copy in place.
		delete(name);
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		try
		{
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	public final void delete(String name) throws Exception
	{
		int id = find(name, null);
		// Record ids start at 1, so find's 0 means the name is not stored.
		if (id > 0)
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try
			{
				store.deleteRecord(id);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
	}

	public final void rename(String oldName, String newName) throws Exception
	{
		byte[] data = read(oldName);
		if (data != null)
		{
			// The new copy is written before the old one is removed, so a failing store leaves the
			// old name intact.
			store(newName, new ByteArrayInputStream(data));
			delete(oldName);
		}
	}

	/**
	 * With a name, returns its record id and adds its bytes to out; without one, adds every
	 * stored name to out. 0 when the name is not stored.
	 */
	private int find(String name, Vector out)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try
			{
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				while (records.hasNextElement())
				{
					int id = records.nextRecordId();
					byte[] record = store.getRecord(id);
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
					String stored = in.readUTF();
					if (name == null)
					{
						out.addElement(stored);
					}
					else if (stored.equals(name))
					{
						if (out != null)
						{
							// On a byte array stream, available() is exactly the bytes left after
							// the name.
							byte[] data = new byte[in.available()];
							in.readFully(data);
							out.addElement(data);
						}
						// The first matching record wins.
						return id;
					}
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
		return 0;
	}
}
