package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Widget that lays text out in lines: addText breaks it at line ends and, with wordWrap on, at
 * the last space that fits the width (a line with no such space is cut); addImage adds an image
 * line. The font size comes from setStyle (an lcdui size such as Font.SIZE_SMALL).
 */
public abstract class OverlayScreen extends Widget
{
	private final Vector	lines		= new Vector();
	private int				textHeight;
	private int				fontSize	= Font.SIZE_SMALL;
	protected boolean		wordWrap	= true;
	public boolean			richText;
	public boolean			invalidated;

	public OverlayScreen(Widget parent)
	{
		super(parent);
	}

	public final void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public final Font getFont(int style)
	{
		return Font.getFont(Font.FACE_SYSTEM, style, fontSize);
	}

	public int getWidth()
	{
		return ScreenInfo.getWidth();
	}

	public int getHeight()
	{
		return ScreenInfo.getHeight();
	}

	public final void resetText()
	{
		lines.removeAllElements();
		textHeight = 0;
	}

	public final int getTextHeight()
	{
		return textHeight;
	}

	public final int getLineHeight()
	{
		return getFont(Font.STYLE_PLAIN).getHeight();
	}

	private void addLine(Object content, byte colour, Font font, int height)
	{
		// Each line is {content, colour, font}; image lines carry a null font, and drawText tells
		// them apart by content type.
		lines.addElement(new Object[] { content, new Integer(colour), font });
		textHeight += height;
	}

	/**
	 * A width of -1 means the screen's width less its margins and scroll bar.
	 */
	public final void addText(String text, byte colour, int fontStyle, int unused, int width)
	{
		Font font = getFont(fontStyle);
		if (width < 0)
		{
			// 3 px of margin plus the scroll bar.
			width = getWidth() - 3 - Widget.scrollBarWidth;
		}
		// An empty paragraph still adds one blank line, because the do-while body runs once.
		String[] paragraphs = ByteUtils.split(text, '\n');
		for (int p = 0; p < paragraphs.length; p++)
		{
			String rest = paragraphs[p];
			do
			{
				int end = rest.length();
				// Shortens the line until it fits but keeps at least one character, so a glyph
				// wider than the width still moves the text on.
				while (font.stringWidth(rest.substring(0, end)) > width && end > 1)
				{
					end--;
				}
				if (end < rest.length())
				{
					// Breaks after the last space at or before the cut; with no space, or one only
					// at index 0, the hard cut stays.
					int space = rest.lastIndexOf(' ', end);
					// "ab cd" with 4 characters fitting: the space is at 2, the line is "ab ", the
					// rest "cd".
					end = space > 0 ? space + 1 : end;
				}
				addLine(rest.substring(0, end), colour, font, font.getHeight());
				// Without word wrap each paragraph keeps only its first line, and the rest is
				// dropped.
				rest = wordWrap ? rest.substring(end) : "";
			}
			while (rest.length() > 0);
		}
		invalidated = true;
	}

	public final void addImage(ImageSlot image)
	{
		// 2 px taller than the image, 1 above and 1 below, as drawText places it.
		addLine(image, (byte) 38, null, image.getHeight() + 2);
	}

	/**
	 * Draws the lines from (x, y) inside the clip rectangle.
	 */
	public final void drawText(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
	{
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Stops at the first line starting below the clip; lines above the clip are still drawn
		// and cut off by it.
		for (int i = 0; i < lines.size() && y < clipY + clipHeight; i++)
		{
			Object[] line = (Object[]) lines.elementAt(i);
			if (line[0] instanceof ImageSlot)
			{
				ImageSlot image = (ImageSlot) line[0];
				// The image is drawn left-aligned at x, with its 1 px top gap.
				image.drawCentered(g, x + image.getWidth() / 2, y + 1 + image.getHeight() / 2);
				y += image.getHeight() + 2;
				continue;
			}
			Font font = (Font) line[2];
			Widget.setColor(g, ((Integer) line[1]).byteValue());
			g.setFont(font);
			g.drawString((String) line[0], x, y, Graphics.LEFT | Graphics.TOP);
			y += font.getHeight();
		}
		invalidated = false;
	}

	/**
	 * The caption in the middle of the header, with optional left and right texts.
	 */
	public final void drawCaption(Graphics g, String left, String caption, String right, int x, int y, int width, int height)
	{
		Font font = getFont(Font.STYLE_BOLD);
		g.setFont(font);
		// Vertically centred: a height of 20 with a 14 px font puts the text 3 px down.
		int textY = y + (height - font.getHeight()) / 2;
		if (left != null)
		{
			g.drawString(left, x, textY, Graphics.LEFT | Graphics.TOP);
		}
		if (caption != null)
		{
			// Centred in the width; a caption wider than the width starts left of x.
			g.drawString(caption, x + (width - font.stringWidth(caption)) / 2, textY, Graphics.LEFT | Graphics.TOP);
		}
		if (right != null)
		{
			g.drawString(right, x + width, textY, Graphics.RIGHT | Graphics.TOP);
		}
	}
}
