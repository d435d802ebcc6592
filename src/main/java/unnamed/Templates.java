package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The message templates of "/t.txt", one a line, offered as a list to an editor. Either command of
 * the list reaches the editor as the select command; a cancelled list selects nothing.
 */
public final class Templates implements CommandListener
{
	/**
	 * Shared by every list; isSelectCommand compares by identity.
	 */
	private static final Command	selectCommand	= new Command(Localization.getString("f7"), Command.OK, 1);
	private static final Command	backCommand		= new Command(Localization.getString("m4"), Command.BACK, 2);
	private static TextInputScreen	editor;
	private static List				list;
	private static String			selected;

	private Templates()
	{
	}

	public static void select(TextInputScreen screen)
	{
		editor = screen;
		selected = null;
		// In an IMPLICIT list, choosing an entry fires the select command.
		list = new List(Localization.getString("28"), List.IMPLICIT, readLines("/t.txt"), null);
		list.setSelectCommand(selectCommand);
		list.addCommand(backCommand);
		list.setCommandListener(new Templates());
		Launcher.setCurrent(list);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		int index = list.getSelectedIndex();
		// Only the select command with an entry chosen gives text; back gives null.
		selected = command == selectCommand && index >= 0 ? list.getString(index) : null;
		// The editor always gets the select command and learns the outcome from getSelected.
		editor.commandAction(selectCommand, displayable);
	}

	public static boolean isSelectCommand(Command command)
	{
		return command == selectCommand;
	}

	public static String getSelected()
	{
		// Redisplays the editor as a side effect, so call it once per choice.
		editor.display();
		return selected;
	}

	/**
	 * The non-empty lines of a resource; none when it is missing.
	 */
	static String[] readLines(String path)
	{
		Vector lines = new Vector();
		try
		{
			InputStream in = ResourceLoader.open(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A missing resource gives a null stream, whose read throws; the catch then leaves no
			// lines.
			for (int b; (b = in.read()) >= 0;)
			{
				bytes.write(b);
			}
			in.close();
			String[] all = ByteUtils.split(TextCodec.decodeBytes(bytes.toByteArray()), '\n');
			for (int i = 0; i < all.length; i++)
			{
				// Trimming also drops the '\r' of CRLF line ends.
				if (all[i].trim().length() > 0)
				{
					lines.addElement(all[i].trim());
				}
			}
		}
		catch (Exception e)
		{
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
