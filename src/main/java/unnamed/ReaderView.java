/*
 * Keeps captioned texts and images as caption/value pairs and turns them into OverlayScreen lines
 * in layout. Each pair becomes a bold caption, then a plain text or an image line. Layout also
 * decides whether the view scrolls and clamps the scroll offset. Paint draws the frame, the header
 * line and the title, then the scroll bar when needed. It then draws the text, clipped below the
 * header and shifted up by the scroll offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A framed full-screen view of captioned texts and images under a title, scrolled by up/down and
 * the pointer. The left soft key opens the menu; the right soft key and back fire its close value.
 */
public final class ReaderView extends OverlayScreen
{
	public Menu				menu;
	private int				closeValue;
	private String			title;
	private final Vector	content	= new Vector();
	private int				headerHeight;
	private int				scrollOffset;

	public ReaderView(Widget parent)
	{
		super(parent);
	}

	public void setMenu(Menu menu, int closeValue, int unused)
	{
		this.menu = menu;
		this.closeValue = closeValue;
	}

	public void clearContent()
	{
		content.removeAllElements();
		resetText();
		// The offset goes back to 0 so that the next layout starts at the top.
		scrollOffset = 0;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	private void add(String caption, Object value)
	{
		content.addElement(new Object[] { caption, value });
		// Adding does not lay out. New rows appear only after the next layout, which runs from
		// onShow, onResize or setWordWrap.
		invalidated = true;
	}

	/**
	 * The icon on a line of its own, then the text in bold.
	 */
	public void addEntry(String unused, ImageSlot icon, String unused2, String text, boolean unused3)
	{
		add(null, icon);
		add(text, null);
	}

	public void addText(String caption, String text)
	{
		add(caption, text);
	}

	public void addImage(String caption, ImageSlot image)
	{
		add(caption, image);
	}

	public void setWordWrap(boolean wrap)
	{
		wordWrap = wrap;
		layout();
		repaint();
	}

	private void layout()
	{
		resetText();
		// The header is one plain line plus 2 px. bodyHeight depends on it, so it is set before
		// scrollable is worked out.
		headerHeight = getLineHeight() + 2;
		// This leaves a 3 px margin on each side plus the scroll bar, matching the x of 3 and the
		// clip width that paint gives drawText.
		int width = getWidth() - 6 - scrollBarWidth;
		for (int i = 0; i < content.size(); i++)
		{
			Object[] item = (Object[]) content.elementAt(i);
			if (item[0] != null && ((String) item[0]).length() > 0)
			{
				addText((String) item[0], (byte) 38, Font.STYLE_BOLD, -1, width);
			}
			if (item[1] instanceof ImageSlot)
			{
				addImage((ImageSlot) item[1]);
			}
			else if (item[1] != null)
			{
				addText((String) item[1], (byte) 38, Font.STYLE_PLAIN, -1, width);
			}
		}
		scrollable = getTextHeight() > bodyHeight();
		scrollTo(scrollOffset);
		laidOut = true;
	}

	private int bodyHeight()
	{
		return getHeight() - headerHeight - 4;
	}

	private void scrollTo(int offset)
	{
		int old = scrollOffset;
		// For example, with text 300 px high and a body of 200 px, an offset of 130 becomes 100.
		// When the text is shorter than the body, min gives a negative number and max turns it
		// into 0.
		scrollOffset = Math.max(0, Math.min(offset, getTextHeight() - bodyHeight()));
		if (old != scrollOffset)
		{
			repaint();
		}
	}

	protected void onShow()
	{
		ScreenInfo.setSoftKeys(menu != null ? "f6" : null, null, "m4");
		layout();
	}

	protected void onResize()
	{
		layout();
	}

	public void onKey(int key, int type)
	{
		if (type == 3)
		{
			return;
		}
		if (key == Canvas.UP || key == Canvas.DOWN)
		{
			scrollTo(scrollOffset + (key == Canvas.DOWN ? 1 : -1) * getLineHeight());
		}
		else if (type == 1 && key == 1048576 && menu != null)
		{
			menu.display();
		}
		else if (type == 1 && (key == 1048577 || key == 1048579))
		{
			if (menu != null)
			{
				// With a menu, closing goes through menu.activate with the close value, so the
				// menu's listener handles it.
				menu.activate(closeValue);
			}
			else
			{
				close();
			}
		}
	}

	protected void scrollBy(int type, int delta)
	{
		// Each unit of pointer delta scrolls 10 px.
		scrollTo(scrollOffset + delta * 10);
	}

	public void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		drawFrame(g, 0, 0, width, height, (byte) 37, (byte) 36, (byte) 35);
		setColor(g, (byte) 36);
		g.drawLine(0, headerHeight, width, headerHeight);
		setColor(g, (byte) 38);
		drawCaption(g, null, title, null, 2, 0, width - 4, headerHeight);
		if (scrollable)
		{
			drawScrollBar(g, width - scrollBarWidth - 1, headerHeight + 1, scrollBarWidth,
					height - headerHeight - 2, scrollOffset, bodyHeight(), getTextHeight());
		}
		// The clip starts just below the header, so text scrolled upward is hidden there. The clip
		// leaves room for the scroll bar only when one is drawn.
		drawText(g, 3, headerHeight + 2 - scrollOffset, 3, headerHeight + 2,
				width - 6 - (scrollable ? scrollBarWidth : 0), bodyHeight());
	}
}
