package unnamed;

/**
 * The main screen: a row for each shown session with its name, last item and icon. FIRE opens the
 * chat, the left soft key the main menu.
 */
public final class GameClient extends BaseScreen
{
	private static GameClient	instance;

	/**
	 * A session's row.
	 */
	private static final class Row extends ListItem
	{
		final Session	session;

		Row(Session session)
		{
			super(session.getName(), session.getName(), null);
			this.session = session;
		}
	}

	private GameClient()
	{
		setTitle(Settings.getString(12));
		setIcons(new ImageSlot[] { Icons.getIcon(false) });
	}

	public static synchronized GameClient getInstance()
	{
		if (instance == null)
		{
			instance = new GameClient();
		}
		return instance;
	}

	public final Settings getSettings()
	{
		return Settings.getInstance();
	}

	/**
	 * The row of a session, or of a contact id.
	 */
	private int indexOf(Object key)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			Row row = (Row) items.elements.elementAt(i);
			// A Session key matches by identity. A String matches the row name, taken from getName
			// when the row was made.
			if (row.session == key || row.name.equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	public final void show(Session session, boolean select)
	{
		int index = indexOf(session);
		if (index < 0)
		{
			items.elements.addElement(new Row(session));
			index = getItemCount() - 1;
			updateScrollBar();
			rowsChanged();
		}
		refresh(session);
		if (select)
		{
			setSelectedIndex(index);
		}
	}

	/**
	 * Takes the session's row off the list; with clear its items go too.
	 */
	public final void hide(Session session, boolean clear)
	{
		int index = indexOf(session);
		if (index >= 0)
		{
			items.elements.removeElementAt(index);
			// This re-clamps the selection, so removing the last row while it is selected moves
			// the selection up.
			setSelectedIndex(getSelectedIndex());
			updateScrollBar();
			invalidate();
			rowsChanged();
		}
		if (clear)
		{
			// Items are cleared even when the session had no row.
			session.items.removeAllElements();
		}
	}

	/**
	 * Shows the session of a contact id, a new one when it has no row, and opens its chat.
	 */
	public final void open(String id)
	{
		int index = indexOf(id);
		show(index < 0 ? new Session(id) : ((Row) items.elements.elementAt(index)).session, true);
		// show has just selected the row, so openEntry opens this session.
		openEntry();
	}

	public final void setData(Session session, DataSource item)
	{
		session.items.addElement(item);
		refresh(session);
	}

	/**
	 * The row shows the name and the last item's description.
	 */
	public final void refresh(Session session)
	{
		int index = indexOf(session);
		if (index >= 0)
		{
			ListItem row = (ListItem) items.elements.elementAt(index);
			// The row shows "name: description" of the last item, or just the name when there are
			// no items.
			row.text = session.items.isEmpty() ? session.getName()
				: session.getName() + ": " + ((DataSource) session.items.lastElement()).getDescription();
			row.icon = Icons.getFrame(session.icon);
			invalidate();
		}
	}

	public final void remove(Session session)
	{
		hide(session, true);
	}

	public final void reset()
	{
		clearItems();
		updateScrollBar();
		invalidate();
		rowsChanged();
	}

	/**
	 * Shows a session for each id of the option numbered key, ids separated by commas.
	 */
	public final void load(String key)
	{
		// key must be a decimal number, or parseInt throws.
		String[] ids = ByteUtils.split(Settings.getString(Integer.parseInt(key)), ',');
		for (int i = 0; i < ids.length; i++)
		{
			String id = ids[i].trim();
			// Blank ids and ids that already have a row are skipped, so a repeated id gives one
			// row.
			if (id.length() > 0 && indexOf(id) < 0)
			{
				show(new Session(id), false);
			}
		}
	}

	/**
	 * Reloads the theme images and the strips after a change of resources or icon palette.
	 */
	public static void refreshImages()
	{
		Palette.loadImages();
		// The strips load before the rows refresh, because refresh takes its icons from Icons.
		Icons.strip = ImageStrip.load("/cl.png");
		DataSource.icons = ImageStrip.load("/m.png");
		Media.images = ImageStrip.load("/sm.png");
		GameClient client = getInstance();
		client.setIcons(new ImageSlot[] { Icons.getIcon(false) });
		for (int i = 0; i < client.getItemCount(); i++)
		{
			client.refresh(((Row) client.items.elements.elementAt(i)).session);
		}
		client.updateScrollBar();
		Widget screen = ScreenInfo.getCurrentScreen();
		if (screen != null)
		{
			screen.repaint();
		}
	}

	protected final void openEntry()
	{
		Row row = (Row) getSelectedItem();
		if (row != null)
		{
			row.session.setActive(true);
			row.session.showChat(this);
		}
	}

	public final void onKeyEvent(int key, int type)
	{
		// Only type 1 of this key opens the menu. Everything else goes to the list handling.
		if (key == 1048576 && type == 1)
		{
			Launcher.showMainMenu();
		}
		else
		{
			super.onKeyEvent(key, type);
		}
	}

	/**
	 * Rows may come or go while the screen is shown: the soft keys follow them.
	 */
	private void rowsChanged()
	{
		// A hidden screen gets its soft keys on its next showing.
		if (ScreenInfo.getCurrentScreen() == this)
		{
			onHide();
		}
	}

	protected final void onHide()
	{
		// The second soft key is offered only when there is a row to act on.
		ScreenInfo.setSoftKeys("f7", getItemCount() > 0 ? "67" : null, null);
	}
}
