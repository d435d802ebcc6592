package unnamed;

/**
 * Told of the row picked on an ItemList's screen.
 */
public interface ItemListener
{
	/**
	 * Called only when a row is selected, so item is never null.
	 */
	void onItemSelected(ItemList list, ListItem item);
}
