package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A strip of square frames side by side, as tall as the image. A missing image gives empty frames.
 */
public final class ImageStrip
{
	private final Image	image;

	private ImageStrip(Image image)
	{
		this.image = image;
	}

	public static ImageStrip load(String path)
	{
		return new ImageStrip(loadImage(path));
	}

	public final int size()
	{
		// Integer division: a 100x16 strip gives 6 frames, and the 4 px left over are never shown.
		return image == null ? 0 : image.getWidth() / image.getHeight();
	}

	public final ImageSlot getFrame(int index)
	{
		// Any index out of range, and every index on a missing image, gives an empty slot instead
		// of failing.
		if (index < 0 || index >= size())
		{
			return new ImageSlot((Image) null);
		}
		int side = image.getHeight();
		return new ImageSlot(image, index * side, 0, side, side);
	}

	/**
	 * Reads through ResourceLoader, so a stored copy replaces the jar's image; null when neither
	 * holds a readable image.
	 */
	public static Image loadImage(String path)
	{
		try
		{
			InputStream in = ResourceLoader.open(path);
			try
			{
				return Image.createImage(in);
			}
			finally
			{
				// Closed after decoding, whether decoding succeeded or threw.
				in.close();
			}
		}
		catch (Exception e)
		{
			// A missing resource and undecodable data both end here as null.
			return null;
		}
	}
}
