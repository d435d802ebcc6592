/*
 * Lays the items out in square cells sized to the widest image or text, as many columns as fit the
 * width. select moves the cursor with wrap-around and keeps its row visible by moving topRow,
 * which paint and handleClickAt both use to map cells to screen positions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of items, each drawn as its image (or its text when it has none), under a line naming
 * the selected one. The cursor keys move, FIRE, the left soft key or a click hand the list to its
 * listener, the right soft key or clear close it.
 */
public final class SelectionList extends Widget
{
	private static final Font		font	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final SelectionListener	listener;
	private final ImageStrip			images;
	private final String[]			texts;
	private int						selected;
	private int						topRow;
	private int						cell;
	private int						columns	= 1;

	public SelectionList(SelectionListener listener, ImageStrip images, String[] texts)
	{
		this.listener = listener;
		this.images = images;
		this.texts = texts;
	}

	public final String getSelectedText()
	{
		// Null when the list has no items.
		return texts.length > 0 ? texts[selected] : null;
	}

	protected final void onShow()
	{
		ScreenInfo.setSoftKeys("f7", null, "m4");
		onResize();
	}

	protected final void onResize()
	{
		cell = font.getHeight();
		for (int i = 0; i < texts.length; i++)
		{
			int width = images.getFrame(i).getWidth();
			// An image of width 0 counts as absent, so the text width sizes the cell instead.
			cell = Math.max(cell, width > 0 ? width : font.stringWidth(texts[i]));
		}
		cell += 4;
		// Example: a 240 px wide screen and 36 px cells give 6 columns; always at least one.
		columns = Math.max(1, ScreenInfo.getWidth() / cell);
	}

	private int header()
	{
		return font.getHeight() + 2;
	}

	private void select(int index)
	{
		if (texts.length > 0)
		{
			// Wraps in both directions: with 10 items, LEFT from 0 gives 9, and UP from 1 with 3
			// columns gives 8.
			selected = (index + texts.length) % texts.length;
			int row = selected / columns;
			int rows = Math.max(1, (ScreenInfo.getHeight() - header()) / cell);
			// Scrolls only as far as needed to bring the selected row into the visible rows.
			topRow = Math.min(Math.max(topRow, row - rows + 1), row);
			repaint();
		}
	}

	public final void onKey(int key, int type)
	{
		// Releases are ignored; arrows act on press and repeat, other keys on press only.
		if (type == 3)
		{
			return;
		}
		switch (key)
		{
			case Canvas.LEFT:
				select(selected - 1);
				return;
			case Canvas.RIGHT:
				select(selected + 1);
				return;
			case Canvas.UP:
				select(selected - columns);
				return;
			case Canvas.DOWN:
				select(selected + columns);
				return;
		}
		if (type != 1)
		{
			return;
		}
		switch (key)
		{
			case Canvas.FIRE:
			case 1048576:
				if (texts.length > 0)
				{
					listener.insertSelection(this);
				}
				return;
			case 1048577:
			case 1048579:
				close();
				return;
		}
	}

	protected final void handleClickAt(int x, int y, boolean secondary)
	{
		// Example: header 14, cell 36, topRow 0, 6 columns, a click at (80, 60) gives row 1,
		// column 2, index 8.
		int index = (topRow + (y - header()) / cell) * columns + x / cell;
		// Clicks on the header, right of the last column or past the last item are ignored.
		if (y >= header() && x < columns * cell && index < texts.length)
		{
			selected = index;
			listener.insertSelection(this);
		}
	}

	public final void paint(Graphics g)
	{
		ScreenInfo.paintBackground(g);
		g.setFont(font);
		setColor(g, (byte) 1);
		g.fillRect(0, 0, ScreenInfo.getWidth(), header());
		setColor(g, (byte) 0);
		if (texts.length > 0)
		{
			g.drawString(texts[selected], 2, 1, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = topRow * columns; i < texts.length; i++)
		{
			int x = (i % columns) * cell;
			int y = header() + (i / columns - topRow) * cell;
			// Stops at the first cell starting below the screen area; later items lie further
			// down.
			if (y > ScreenInfo.getHeight())
			{
				break;
			}
			if (i == selected)
			{
				setColor(g, (byte) 2);
				g.fillRect(x, y, cell, cell);
			}
			ImageSlot image = images.getFrame(i);
			if (image.getWidth() > 0)
			{
				image.drawCentered(g, x + cell / 2, y + cell / 2);
			}
			else
			{
				setColor(g, i == selected ? (byte) 3 : (byte) 1);
				g.drawString(texts[i], x + 2, y + 2, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
