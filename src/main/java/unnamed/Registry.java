package unnamed;

import java.util.Vector;

/**
 * The texts the server sent about the own account; each arrival shows them all in a popup.
 */
public final class Registry
{
	private static final Registry	instance	= new Registry();
	final Vector					texts		= new Vector();

	public static Registry getInstance()
	{
		return instance;
	}

	public final void add(String text)
	{
		texts.addElement(text);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < texts.size(); i++)
		{
			// A newline between texts; each popup shows all texts so far, oldest first.
			all.append(i > 0 ? "\n" : "").append(texts.elementAt(i));
		}
		// The popup title is option 11.
		PopupMessage.show(Settings.getString(11), all.toString());
	}
}
