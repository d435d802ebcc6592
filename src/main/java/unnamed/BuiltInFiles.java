/*
 * Builds file browser rows for the virtual folder: list gives ".." and one stored entry per name
 * in the ResourceLoader store, addRoots adds the folder among the roots.
 */
package unnamed;

import java.util.Vector;

/**
 * The ResourceLoader store shown as the virtual folder "/BUILT/".
 */
public final class BuiltInFiles
{
	private static final String	FOLDER	= "BUILT/";

	private BuiltInFiles()
	{
	}

	public static Vector list()
	{
		Vector entries = new Vector();
		entries.addElement(new FileEntry("/" + FOLDER, "..", "..", true));
		Vector names = ResourceLoader.getInstance().list();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			entries.addElement(new FileEntry("/" + FOLDER, name, name, true));
		}
		return entries;
	}

	public static void addRoots(Vector roots)
	{
		// With path "/" and a name ending in "/", FileEntry gives it the root icon.
		roots.addElement(new FileEntry("/", FOLDER, FOLDER, false));
	}
}
