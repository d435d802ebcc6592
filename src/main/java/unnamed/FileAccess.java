package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Folder listings over JSR-75. A path is "/" for the roots, else "/root/dir/". Failures are
 * SendException 190: sub 1 not a folder, 2 read error, 3 not allowed.
 */
public final class FileAccess
{
	private FileAccess()
	{
	}

	static javax.microedition.io.file.FileConnection open(String path, int mode) throws IOException
	{
		return (javax.microedition.io.file.FileConnection) Connector.open("file://" + path, mode);
	}

	/**
	 * The roots at "/", else ".." and the folder's entries, files only when they pass the
	 * extension filter. Without showExt the files are shown without their extension.
	 */
	public static Vector list(String path, boolean showExt) throws SendException
	{
		Vector entries = new Vector();
		try
		{
			if (path.equals("/"))
			{
				for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();)
				{
					String root = (String) roots.nextElement();
					entries.addElement(new FileEntry(path, root, root, false));
				}
				return entries;
			}
			javax.microedition.io.file.FileConnection fc = open(path, Connector.READ);
			try
			{
				if (!fc.isDirectory())
				{
					// The catch below passes this on unchanged rather than turning it into sub 2.
					throw new SendException(190, 1);
				}
				entries.addElement(new FileEntry(path, "..", "..", false));
				for (Enumeration names = fc.list(); names.hasMoreElements();)
				{
					String name = (String) names.nextElement();
					// A dot at 0 or none keeps the whole name, so ".x" is not shown as an empty
					// name.
					int dot = name.lastIndexOf('.');
					// Folders are always listed. The extension filter applies only to files.
					if (name.endsWith("/"))
					{
						entries.addElement(new FileEntry(path, name, name, false));
					}
					else if (FileSystem.matchesExtension(name))
					{
						entries.addElement(new FileEntry(path, name,
								showExt || dot <= 0 ? name : name.substring(0, dot), false));
					}
				}
			}
			finally
			{
				// The connection closes on every path, the not-a-folder throw included.
				fc.close();
			}
		}
		catch (SendException e)
		{
			throw e;
		}
		catch (SecurityException e)
		{
			// A SecurityException is caught ahead of the general catch so it keeps its own sub 3.
			throw new SendException(190, 3);
		}
		catch (Exception e)
		{
			throw new SendException(190, 2);
		}
		return entries;
	}
}
