package unnamed;

/**
 * Receives the value of the item a Menu fires, or -999 for a cancel.
 */
public interface MenuListener
{
	/**
	 * Item values must avoid -999, which stands for a cancel.
	 */
	public void onMenuAction(Menu menu, int value);
}
