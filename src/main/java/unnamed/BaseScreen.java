/*
 * Keeps the rows in items plus scroll state: selectedIndex, topIndex (the first row on screen) and
 * visibleRows, which updateScrollBar derives with rowHeight from the font, icon heights, spacing,
 * wrap and screen height. Every change of selection goes through setSelectedIndex, which clamps it
 * and scrolls it into view, while paint draws visibleRows rows from topIndex down. Keys and
 * pointer events both end in setSelectedIndex or openEntry. updateScrollBar must run again after
 * rows, icons, spacing or wrap change, or the row metrics are stale; open, onShow and onResize
 * call it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen list of ListItem rows under a title: the keys move the selection (wrapping at the
 * ends), FIRE or a click on the selected row opens it, the right soft key or clear closes the
 * screen. Subclasses hear of the selection through refreshMenu and of each showing through
 * onHide. An lcdui screen built on it (TextInputScreen) gets addCommands run once before its
 * first display and dismiss to go back.
 */
public class BaseScreen extends Widget
{
	public static int			defaultCommandType	= Command.OK;

	private static final Font	font				= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected final Items		items				= new Items();
	/**
	 * Empty by default, so the icon column has width 0.
	 */
	private ImageSlot[]			icons				= new ImageSlot[0];
	/**
	 * Extra pixels per row, half of it above the text.
	 */
	private int					lineSpacing;
	/**
	 * Two text lines per row; what does not fit the first goes on the second.
	 */
	private boolean				wrap;
	private String				title;
	private int					selectedIndex;
	/**
	 * First row drawn under the title.
	 */
	private int					topIndex;
	private int					rowHeight;
	private int					visibleRows;
	boolean						commandsAdded;

	/**
	 * The rows of the list.
	 */
	public static final class Items
	{
		public final Vector	elements	= new Vector();

		public final void addAll(Vector rows)
		{
			for (int i = 0; i < rows.size(); i++)
			{
				elements.addElement(rows.elementAt(i));
			}
		}
	}

	public BaseScreen()
	{
	}

	public BaseScreen(Widget parent)
	{
		super(parent);
	}

	protected final void initList()
	{
		clearItems();
		updateScrollBar();
	}

	public final void setIcons(ImageSlot[] icons)
	{
		this.icons = icons;
	}

	public final void setLineSpacing(int spacing)
	{
		lineSpacing = spacing;
	}

	public final void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}

	public final void setTitle(String title)
	{
		this.title = title;
		repaint();
	}

	public final void clearItems()
	{
		items.elements.removeAllElements();
		resetScroll();
	}

	public final void resetScroll()
	{
		selectedIndex = 0;
		topIndex = 0;
	}

	/**
	 * Insertion sort by compareTo; a row moves only past strictly greater rows, so equal rows keep
	 * their order. selectedIndex is left as it was, so it may now point at another row.
	 */
	public final void sortItems()
	{
		Vector rows = items.elements;
		for (int i = 1; i < rows.size(); i++)
		{
			ListItem row = (ListItem) rows.elementAt(i);
			int j = i;
			for (; j > 0 && row.compareTo((ListItem) rows.elementAt(j - 1)) < 0; j--)
			{
				rows.setElementAt(rows.elementAt(j - 1), j);
			}
			rows.setElementAt(row, j);
		}
	}

	/**
	 * The widest icon sets where the text of every row starts.
	 */
	private int iconWidth()
	{
		int width = 0;
		for (int i = 0; i < icons.length; i++)
		{
			width = Math.max(width, icons[i].getWidth());
		}
		return width;
	}

	private int titleHeight()
	{
		return font.getHeight() + 2;
	}

	/**
	 * Worked: a 12 px font with wrap, a 16 px icon and spacing 2 give rowHeight max(24, 16) + 2 =
	 * 26; a 320 px screen with a 14 px title fits 306 / 26 = 11 rows. At least 1 row counts as
	 * visible even on a too-short screen.
	 */
	public final void updateScrollBar()
	{
		int iconHeight = 0;
		for (int i = 0; i < icons.length; i++)
		{
			iconHeight = Math.max(iconHeight, icons[i].getHeight());
		}
		rowHeight = Math.max(font.getHeight() * (wrap ? 2 : 1), iconHeight) + lineSpacing;
		visibleRows = Math.max(1, (ScreenInfo.getHeight() - titleHeight()) / rowHeight);
		scrollable = getItemCount() > visibleRows;
		laidOut = true;
	}

	public final void invalidate()
	{
		repaint();
	}

	public final int getItemCount()
	{
		return items.elements.size();
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final Object getSelectedItem()
	{
		// null on an empty list.
		return selectedIndex < getItemCount() ? items.elements.elementAt(selectedIndex) : null;
	}

	/**
	 * Clamps the index to the list, scrolls it into view and tells refreshMenu.
	 */
	public final void setSelectedIndex(int index)
	{
		// On an empty list the range collapses to 0.
		selectedIndex = Math.max(0, Math.min(index, getItemCount() - 1));
		// topIndex moves only as far as needed: with 5 visible rows and topIndex 0, selecting 7
		// gives max(3, 0) = 3, showing rows 3 to 7; selecting 1 from topIndex 3 gives min(3, 1) =
		// 1.
		topIndex = Math.min(Math.max(selectedIndex - visibleRows + 1, topIndex), selectedIndex);
		if (getItemCount() > 0)
		{
			refreshMenu();
		}
		repaint();
	}

	/**
	 * Replaces the rows with the given Vector (none for null) and shows the list.
	 */
	public void open(Object rows)
	{
		clearItems();
		if (rows instanceof Vector)
		{
			items.addAll((Vector) rows);
		}
		updateScrollBar();
		Launcher.setCurrent(this);
	}

	protected void openEntry()
	{
	}

	protected void refreshMenu()
	{
	}

	protected void onHide()
	{
	}

	protected void addCommands()
	{
	}

	public final void dismiss()
	{
		Launcher.setCurrent(parent);
	}

	protected void onShow()
	{
		// onHide is the hook run on every showing, after a fresh layout.
		ScreenInfo.setSoftKeys(null, null, "m4");
		updateScrollBar();
		onHide();
	}

	protected void onResize()
	{
		updateScrollBar();
	}

	public final void onKey(int key, int type)
	{
		onKeyEvent(key, type);
	}

	public void onKeyEvent(int key, int type)
	{
		int count = getItemCount();
		// Type 3 events are ignored, and on an empty list only type 1 goes on.
		if (type == 3 || count == 0 && type != 1)
		{
			return;
		}
		switch (key)
		{
			// UP and DOWN wrap: from 0 with 5 rows UP gives (0 + 4) % 5 = 4. The max keeps the
			// modulo defined with no rows, where the result is 0.
			case Canvas.UP:
				setSelectedIndex((selectedIndex + count - 1) % Math.max(count, 1));
				return;
			case Canvas.DOWN:
				setSelectedIndex((selectedIndex + 1) % Math.max(count, 1));
				return;
		}
		// The remaining keys act only on type 1.
		if (type != 1)
		{
			return;
		}
		switch (key)
		{
			case Canvas.LEFT:
				// Pages by a screen of rows; setSelectedIndex clamps, so paging stops at the ends
				// rather than wrapping.
				setSelectedIndex(selectedIndex - visibleRows);
				return;
			case Canvas.RIGHT:
				setSelectedIndex(selectedIndex + visibleRows);
				return;
			case Canvas.KEY_STAR:
				setSelectedIndex(0);
				return;
			case Canvas.KEY_POUND:
				setSelectedIndex(count - 1);
				return;
			case Canvas.FIRE:
				openEntry();
				return;
			case 1048577:
			case 1048579:
				close();
				return;
		}
	}

	private int rowAt(int y)
	{
		// Worked: title 14, rowHeight 26, topIndex 3 and y 70 give 3 + 56 / 26 = 5. The result is
		// -1 above the title or below the last row.
		int row = topIndex + (y - titleHeight()) / rowHeight;
		return y >= titleHeight() && row < getItemCount() ? row : -1;
	}

	protected void pointerReleased(int type, int id, int x, int y)
	{
		// Selects the row under the pointer; handleClickAt opens a row only if it was already
		// selected, so the first tap selects and the next opens.
		if (type == 1 && rowAt(y) >= 0)
		{
			setSelectedIndex(rowAt(y));
		}
	}

	protected void handleClickAt(int x, int y, boolean secondary)
	{
		if (rowAt(y) >= 0 && rowAt(y) == selectedIndex)
		{
			openEntry();
		}
	}

	protected void scrollBy(int type, int delta)
	{
		// Clamped to 0..count - visibleRows, which is 0 when all rows fit. The selection stays put
		// and may scroll out of view.
		topIndex = Math.max(0, Math.min(topIndex + delta, getItemCount() - visibleRows));
		repaint();
	}

	public void paint(Graphics g)
	{
		int width = ScreenInfo.getWidth();
		ScreenInfo.paintBackground(g);
		g.setFont(font);
		setColor(g, (byte) 1);
		g.fillRect(0, 0, width, titleHeight());
		setColor(g, (byte) 0);
		if (title != null)
		{
			g.drawString(title, 2, 1, Graphics.LEFT | Graphics.TOP);
		}
		// Rows leave room for the scroll bar only when it is drawn.
		int textWidth = width - (scrollable ? scrollBarWidth : 0);
		int iconWidth = iconWidth();
		Image selection = Palette.getSelectionImage();
		for (int i = 0; i < visibleRows && topIndex + i < getItemCount(); i++)
		{
			ListItem row = (ListItem) items.elements.elementAt(topIndex + i);
			int y = titleHeight() + i * rowHeight;
			if (topIndex + i == selectedIndex)
			{
				setColor(g, (byte) 2);
				g.fillRect(0, y, textWidth, rowHeight);
				if (selection != null)
				{
					g.drawImage(selection, 0, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			if (row.getIcon() != null)
			{
				// The icon is centred in the column of the widest icon.
				row.getIcon().drawCentered(g, 1 + iconWidth / 2, y + rowHeight / 2);
			}
			setColor(g, topIndex + i == selectedIndex ? (byte) 3 : (byte) 1);
			String text = row.getText();
			// Text starts 3 px right of the icon column; half the spacing goes above it.
			int textX = iconWidth + 3, lineY = y + lineSpacing / 2;
			int end = text.length();
			if (wrap)
			{
				// Characters come off the end until the first line fits, keeping at least one; the
				// rest goes on the second line without being measured.
				while (end > 1 && font.stringWidth(text.substring(0, end)) > textWidth - textX)
				{
					end--;
				}
				g.drawString(text.substring(end), textX, lineY + font.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.drawString(text.substring(0, end), textX, lineY, Graphics.LEFT | Graphics.TOP);
		}
		if (scrollable)
		{
			drawScrollBar(g, textWidth, titleHeight(), scrollBarWidth, visibleRows * rowHeight, topIndex, visibleRows, getItemCount());
		}
	}
}
