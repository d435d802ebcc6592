package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image, or one frame of an ImageStrip strip. A slot without an image has no size and draws
 * nothing. The state carries a caller's id (a toolbar button's); padded adds 2 px around it and
 * pressed draws it framed.
 */
public final class ImageSlot
{
	private final Image	image;
	private final int	x, y, width, height;
	private int			state;
	/**
	 * The state and both flags only change through their setters; the copy constructor carries all
	 * three over.
	 */
	private boolean		padded;
	private boolean		pressed;

	public ImageSlot(Image image)
	{
		this(image, 0, 0, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
	}

	ImageSlot(Image image, int x, int y, int width, int height)
	{
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Shares the image region but copies state, padding and pressed, so changing the copy leaves
	 * the original as it was.
	 */
	public ImageSlot(ImageSlot other)
	{
		this(other.image, other.x, other.y, other.width, other.height);
		state = other.state;
		padded = other.padded;
		pressed = other.pressed;
	}

	public final int getWidth()
	{
		// 2 px on each side, hence 4; a padded slot without an image still reports 4.
		return width + (padded ? 4 : 0);
	}

	public final int getHeight()
	{
		return height + (padded ? 4 : 0);
	}

	public final void setState(int state)
	{
		this.state = state;
	}

	public final void setPadded(boolean padded)
	{
		this.padded = padded;
	}

	public final void setPressed(boolean pressed)
	{
		this.pressed = pressed;
	}

	public final void drawCentered(Graphics g, int centerX, int centerY)
	{
		if (image == null)
		{
			return;
		}
		if (pressed)
		{
			Widget.setColor(g, (byte) 33);
			// The frame spans the padded size, so when padded it sits 2 px outside the image; the
			// -1 is there because drawRect covers width + 1 pixels.
			g.drawRect(centerX - getWidth() / 2, centerY - getHeight() / 2, getWidth() - 1, getHeight() - 1);
		}
		// Only this frame's region of the strip is drawn, anchored at its centre.
		g.drawRegion(image, x, y, width, height, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}
}
