package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A form of numbered fields with OK and cancel commands; hide goes back to the screen it was
 * opened over.
 */
public final class OptionsForm extends Form
{
	public final Command	okCommand;
	private final Hashtable	fields	= new Hashtable();
	private StringItem		caption;
	private Object			back;

	public OptionsForm(String title, String okKey, String cancelKey, CommandListener listener)
	{
		super(Localization.getString(title));
		okCommand = new Command(Localization.getString(okKey), Command.OK, 1);
		addCommand(okCommand);
		// The listener tells OK apart by okCommand, so this one, or any other command, counts as
		// cancel.
		addCommand(new Command(Localization.getString(cancelKey), Command.BACK, 2));
		setCommandListener(listener);
	}

	public void setCaption(String text)
	{
		if (caption == null)
		{
			caption = new StringItem(null, text);
			// Inserted at 0 so the caption stays above every field, even fields appended earlier.
			insert(0, caption);
		}
		else
		{
			caption.setText(text);
		}
	}

	private void put(int id, Item item)
	{
		// Ids must be unique: a repeated id replaces the map entry, yet both items stay on the
		// form.
		fields.put(new Integer(id), item);
		append(item);
	}

	public Item getItem(int id)
	{
		return (Item) fields.get(new Integer(id));
	}

	/**
	 * A text longer than maxSize is cut to it.
	 */
	public void addTextField(int id, String label, String text, int maxSize, int constraints, boolean unused)
	{
		if (text != null && text.length() > maxSize)
		{
			// Cut first, because a TextField refuses initial text longer than its maximum size
			// with an IllegalArgumentException.
			text = text.substring(0, maxSize);
		}
		put(id, new TextField(Localization.getString(label), text, maxSize, constraints));
	}

	public String getText(int id)
	{
		// id must name a text field; any other item fails the cast.
		return ((TextField) getItem(id)).getString();
	}

	public void addChoiceGroup(int id, String label, int choiceType)
	{
		put(id, new ChoiceGroup(Localization.getString(label), choiceType));
	}

	public void addChoice(int id, String text, boolean selected)
	{
		ChoiceGroup group = (ChoiceGroup) getItem(id);
		// In an exclusive group, false cannot deselect a row; the first row appended stays chosen
		// until a later one is selected.
		group.setSelectedIndex(group.append(text, null), selected);
	}

	/**
	 * Shows the form; hide returns to back, or without one to the screen current now.
	 */
	public void open(Object back)
	{
		// back is read before setCurrent, or the form would become its own way back.
		this.back = back != null ? back : Launcher.getCurrent();
		Launcher.setCurrent(this);
	}

	public void hide()
	{
		Launcher.setCurrent(back);
	}
}
