/*
 * Keeps a vector of ListItem entries for one account and the view that shows them; load empties
 * the vector and passes an ItemLoader built from the given tags to the owner's runTask.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {
	public ItemListView view;
	public final Vector items = new Vector();
	Account owner;

	public ItemList(Account owner, boolean hasNotes) {
		this.owner = owner;
		this.view = new ItemListView(this, hasNotes);
	}

	public final void setListener(ItemListener listener) {
		this.view.listener = listener;
	}

	public final ListItem getItem(int index) {
		// An index outside 0..size-1 yields null instead of throwing.
		return index >= 0 && index < this.items.size() ? (ListItem) this.items.elementAt(index) : null;
	}

	public final void load(String[] itemTags) {
		this.items.removeAllElements();
		ItemLoader loader = new ItemLoader(this, itemTags);
		this.owner.runTask(loader, "j8", true);
	}

	public final void clear() {
		this.view.screen.open(null);
	}
}
