package unnamed;

/**
 * One row of a Menu: the label, its icon, the value fired and the digit key bound to it (-1 for
 * none).
 */
final class MenuItem
{
	String		label;
	ImageSlot	icon;
	int			value;
	byte		keySlot	= -1;

	MenuItem(String label, ImageSlot icon, int value)
	{
		this.label = label;
		this.icon = icon;
		this.value = value;
	}

	static String getText(MenuItem item)
	{
		// A bound key shows as its digit before the label, such as "3 Options".
		return item.keySlot >= 0 ? item.keySlot + " " + item.label : item.label;
	}
}
