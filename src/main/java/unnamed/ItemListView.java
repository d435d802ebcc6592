package unnamed;

/**
 * The screen of an ItemList: its rows, the picked one handed to the listener. Rows with notes
 * take two lines.
 */
public final class ItemListView
{
	public ItemListener	listener;
	public BaseScreen	screen;

	public ItemListView(final ItemList list, boolean hasNotes)
	{
		screen = new BaseScreen()
		{
			protected void openEntry()
			{
				// Without a listener or a selected row, FIRE does nothing.
				if (listener != null && getSelectedItem() != null)
				{
					listener.onItemSelected(list, (ListItem) getSelectedItem());
				}
			}
		};
		// Wrapping gives rows with notes their second line.
		screen.setWrap(hasNotes);
	}
}
