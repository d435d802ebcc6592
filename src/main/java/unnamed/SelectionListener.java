package unnamed;

/**
 * Receives the SelectionList whose entry was chosen.
 */
public interface SelectionListener
{
	/**
	 * Called only when the list has entries and one is selected.
	 */
	void insertSelection(Widget caller);
}
