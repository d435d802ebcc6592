package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * A file browser row: a root or folder (its name ends in "/"), a file or the ".." link, found in
 * the folder path. A stored entry is a copy in the ResourceLoader store. The icons are the four
 * frames of /fs.png: file, folder, root, "..".
 */
public final class FileEntry extends ListItem
{
	private static ImageStrip	icons;

	public boolean			stored;
	private final String	path;
	private Image			preview;
	private boolean			previewRead;

	public FileEntry(String path, String name, String text, boolean stored)
	{
		super(name, text, null);
		this.path = path;
		this.stored = stored;
		// Icon frames: 3 for "..", 0 for a file, 2 for an entry listed at "/", else 1.
		icon = getIcon(isParentLink() ? 3 : (isFile() ? 0 : (path.equals("/") ? 2 : 1)));
	}

	public static ImageSlot getIcon(int i)
	{
		// The strip loads on first use and is shared by all entries.
		if (icons == null)
		{
			icons = ImageStrip.load("/fs.png");
		}
		return icons.getFrame(i);
	}

	public boolean isParentLink()
	{
		return name.equals("..");
	}

	public boolean isDirectory()
	{
		return name.endsWith("/");
	}

	public boolean isFile()
	{
		return !isDirectory() && !isParentLink();
	}

	/**
	 * The name as listed (folders keep their "/"), or with shown the text the list shows.
	 */
	public String getName(boolean shown)
	{
		return shown ? text : name;
	}

	public String getFullPath()
	{
		return path + name;
	}

	public ImageSlot[] getIcons()
	{
		return new ImageSlot[] { icon };
	}

	public long getSize()
	{
		if (stored && isFile())
		{
			// A stored file's size means reading all its data. A missing one gives 0.
			byte[] data = ResourceLoader.getInstance().read(name);
			return data == null ? 0 : data.length;
		}
		// Folders and ".." have size 0, and so does a failed read.
		return isFile() ? info(true) : 0;
	}

	/**
	 * The last change in ms, 0 when unknown.
	 */
	public long getDate()
	{
		return stored || isParentLink() ? 0 : info(false);
	}

	private long info(boolean size)
	{
		try
		{
			javax.microedition.io.file.FileConnection fc = FileAccess.open(getFullPath(), Connector.READ);
			try
			{
				return size ? fc.fileSize() : fc.lastModified();
			}
			finally
			{
				fc.close();
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * A PNG, JPEG or GIF file's image, scaled down to the screen width; else null.
	 */
	public Image getPreview()
	{
		String lower = name.toLowerCase();
		// After one attempt, even a failed one, the cached result comes back without another read.
		// Other extensions give null.
		if (previewRead || !(lower.endsWith(".png") || lower.endsWith(".jpg")
				|| lower.endsWith(".jpeg") || lower.endsWith(".gif")))
		{
			return preview;
		}
		previewRead = true;
		try
		{
			if (stored)
			{
				preview = ImageStrip.loadImage("/" + name);
			}
			else
			{
				FileConnection fc = new FileConnection();
				try
				{
					fc.setSize(getFullPath(), 0);
					preview = Image.createImage(fc.openInputStream());
				}
				finally
				{
					fc.close();
				}
			}
			// Example: on a 240 px screen, a 460 x 300 image becomes 230 x 150. The height is at
			// least 1.
			int width = ScreenInfo.getWidth() - 10;
			if (preview != null && preview.getWidth() > width)
			{
				preview = ByteUtils.scaleImage(preview, width,
						Math.max(1, preview.getHeight() * width / preview.getWidth()), false);
			}
		}
		catch (Throwable e)
		{
			preview = null;
		}
		return preview;
	}

	/**
	 * ".." first, then folders, then files, each by case-folded name.
	 */
	public int compareTo(ListItem other)
	{
		FileEntry entry = (FileEntry) other;
		int order = rank() - entry.rank();
		return order != 0 ? order : TextCodec.compareIgnoreCase(name, entry.name);
	}

	private int rank()
	{
		return isParentLink() ? 0 : (isDirectory() ? 1 : 2);
	}
}
