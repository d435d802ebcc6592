package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn on ScreenInfo's canvas. ScreenInfo calls the hooks: onShow when it becomes
 * current, onResize when the canvas changes size, paint, onKey (type 1 press, 2 repeat, 3
 * release), tick every 250 ms, and for the pointer pointerReleased (1 press, 2 drag, 3 release),
 * scrollBy and handleDrag while dragging, handleClickAt for a click. parent is the screen beneath,
 * shown again by close.
 */
public abstract class Widget
{
	public static final int	scrollBarWidth	= 5;

	public Widget			parent;
	protected boolean		scrollable;
	protected boolean		laidOut;
	private int				updates;
	private boolean			open;

	public Widget()
	{
	}

	public Widget(Widget parent)
	{
		this.parent = parent;
	}

	public void setParent(Widget parent)
	{
		this.parent = parent;
	}

	public abstract void paint(Graphics g);

	public void onKey(int key, int type)
	{
	}

	public void tick()
	{
	}

	/**
	 * A key held past the long press delay arrives as a repeat.
	 */
	public void onLongPress(int key, int action, boolean held)
	{
		onKey(key, 2);
	}

	protected void onShow()
	{
	}

	protected void onResize()
	{
	}

	protected void onClose()
	{
	}

	protected byte getZone(int x, int y)
	{
		return -1;
	}

	protected void pointerReleased(int type, int id, int x, int y)
	{
	}

	protected void handleClickAt(int x, int y, boolean secondary)
	{
	}

	protected void scrollBy(int type, int delta)
	{
	}

	protected void handleDrag(int fromX, int fromY, int toX, int toY)
	{
	}

	/**
	 * True when this screen is current or lies beneath the current one.
	 */
	public final boolean isShown()
	{
		for (Widget w = ScreenInfo.getCurrentScreen(); w != null; w = w.parent)
		{
			if (w == this)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes this screen current. Shown over another screen for the first time, it takes that one
	 * as its parent; going back down to a screen beneath changes no link.
	 */
	public void display()
	{
		Widget current = ScreenInfo.getCurrentScreen();
		// The main screen never takes a parent, and a screen already in the chain keeps its links,
		// so going back cannot make a loop.
		if (parent == null && current != null && this != Launcher.mainScreen && !isShown())
		{
			parent = current;
		}
		open = true;
		ScreenInfo.getInstance().setCurrentScreen(this);
	}

	/**
	 * Shows the parent again (the main screen when there is none) if this screen was displayed and
	 * not closed since.
	 */
	public void close()
	{
		// A second close does not switch screens again, but onClose still runs every time.
		if (open)
		{
			open = false;
			Launcher.setCurrent(parent);
		}
		onClose();
	}

	public void repaint()
	{
		// Held back inside beginUpdate/endUpdate and for screens not in the chain.
		if (updates == 0 && isShown())
		{
			ScreenInfo.getInstance().repaint();
		}
	}

	public final void beginUpdate()
	{
		updates++;
	}

	public final void endUpdate()
	{
		// An extra endUpdate stops the count at 0 and still repaints.
		if (--updates <= 0)
		{
			updates = 0;
			repaint();
		}
	}

	public static void setColor(Graphics g, byte colour)
	{
		// colour indexes the active palette.
		g.setColor(Palette.getActiveColors()[colour]);
	}

	/**
	 * Adds change to each channel, kept within 0..255.
	 */
	public static int adjustBrightness(int color, int change)
	{
		int result = 0;
		// Blue, green and red each clamp on their own and alpha is dropped: 0x102030 + 0x20 gives
		// 0x304050, and a channel at 0xF0 stops at 0xFF.
		for (int shift = 0; shift <= 16; shift += 8)
		{
			int channel = Math.max(0, Math.min(255, ((color >> shift) & 0xFF) + change));
			result |= channel << shift;
		}
		return result;
	}

	/**
	 * A filled box of width by height pixels with a one pixel border inside it, lit on its top and
	 * left edges.
	 */
	protected final void drawFrame(Graphics g, int x, int y, int width, int height, byte fill, byte light, byte border)
	{
		setColor(g, fill);
		g.fillRect(x, y, width, height);
		setColor(g, border);
		// drawRect with width - 1 covers exactly width pixels.
		g.drawRect(x, y, width - 1, height - 1);
		setColor(g, light);
		g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
	}

	/**
	 * A bar whose thumb shows the visible part (pos, visible) of total.
	 */
	protected final void drawScrollBar(Graphics g, int x, int y, int width, int height, int pos, int visible, int total)
	{
		setColor(g, (byte) 35);
		g.fillRect(x, y, width, height);
		if (total <= 0)
		{
			return;
		}
		// The thumb is at least 4 px and never runs past the bar: height 100, visible 20, total
		// 200 give 10 px, and pos 190 puts it at 90 rather than 95.
		int thumb = Math.max(4, height * Math.min(visible, total) / total);
		int top = y + Math.min(height - thumb, height * pos / total);
		setColor(g, (byte) 2);
		g.fillRect(x + 1, top, width - 2, thumb);
	}

	/**
	 * Paints the screen beneath, or the background when there is none.
	 */
	protected final void drawParent(Graphics g, Object beneath)
	{
		// The clip is saved because the painting below may change it.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (beneath instanceof Widget)
		{
			((Widget) beneath).paint(g);
		}
		else
		{
			ScreenInfo.paintBackground(g);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
