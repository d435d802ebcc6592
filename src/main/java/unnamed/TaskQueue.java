package unnamed;

import java.util.Vector;

/**
 * The running tasks that have a title, one QueueEntry row each. A task that asks for progress
 * shows the rows as a small list, which leaves the screen chain when the last row goes.
 */
final class TaskQueue extends BaseScreen
{
	final Vector	entries	= new Vector();

	final synchronized void add(Task task, String title, boolean show)
	{
		// Every task gets a row; show only decides whether the list goes on view.
		entries.addElement(new QueueEntry(this, task, title, false));
		if (show)
		{
			if (!isShown())
			{
				// A queue off screen drops its old parent, so display links it afresh to the
				// current screen.
				parent = null;
			}
			setTitle(Localization.getString(title));
			open(rows());
		}
	}

	final synchronized void remove(Task task)
	{
		// Walks backwards so removals do not skip rows; every row of the task goes.
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (((QueueEntry) entries.elementAt(i)).item == task)
			{
				entries.removeElementAt(i);
			}
		}
		if (!entries.isEmpty())
		{
			// Rebuilds the rows from what is left.
			onHide();
			repaint();
			return;
		}
		// With no rows left, screens above that point at the queue are relinked to its parent,
		// taking it out of the chain.
		for (Widget w = ScreenInfo.getCurrentScreen(); w != null; w = w.parent)
		{
			if (w.parent == this)
			{
				w.parent = parent;
			}
		}
		if (ScreenInfo.getCurrentScreen() == this)
		{
			close();
		}
	}

	protected final void onHide()
	{
		clearItems();
		items.addAll(rows());
		updateScrollBar();
	}

	private Vector rows()
	{
		Vector rows = new Vector();
		for (int i = 0; i < entries.size(); i++)
		{
			String title = ((QueueEntry) entries.elementAt(i)).title;
			rows.addElement(new ListItem(title, Localization.getString(title), null));
		}
		return rows;
	}
}
