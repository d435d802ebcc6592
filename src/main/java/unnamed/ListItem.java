package unnamed;

/**
 * A row of a BaseScreen list: its name (an id or file name), the text shown and an icon.
 */
public class ListItem
{
	public String		name;
	public String		text;
	public ImageSlot	icon;

	public ListItem(String name, String text, ImageSlot icon)
	{
		this.name = name;
		this.text = text;
		this.icon = icon;
	}

	public String getText()
	{
		return text;
	}

	public ImageSlot getIcon()
	{
		return icon;
	}

	public int compareTo(ListItem other)
	{
		// Compares the shown text, not the name, so rows sort as they read, ignoring case.
		return TextCodec.compareIgnoreCase(getText(), other.getText());
	}
}
