package unnamed;

/**
 * The smileys: codes from "/s.txt", one a line, with frame i of "/sm.png" for code i.
 */
public final class Media
{
	static ImageStrip			images	= ImageStrip.load("/sm.png");
	private static String[]	codes;

	private Media()
	{
	}

	private static String[] getCodes()
	{
		if (codes == null)
		{
			// Read once; later calls reuse the same lines.
			codes = Templates.readLines("/s.txt");
		}
		return codes;
	}

	public static boolean isAvailable()
	{
		return getCodes().length > 0;
	}

	public static boolean hasImages()
	{
		return images.size() > 0;
	}

	/**
	 * Shows the smileys over the editor; the chosen one goes to its insertSelection.
	 */
	public static void pick(TextInputScreen screen)
	{
		// Codes and frames pair by index, so line i of s.txt must match frame i of the strip.
		SelectionList list = new SelectionList(screen, images, getCodes());
		list.setParent(screen);
		list.display();
	}

	/**
	 * Lays the text out on the screen; true when it holds a smiley code.
	 */
	public static boolean layoutText(OverlayScreen screen, String text, byte colour, int style, int unused)
	{
		screen.addText(text, colour, style, unused, -1);
		String[] codes = getCodes();
		for (int i = 0; i < codes.length; i++)
		{
			// A plain substring test: the first code found anywhere ends the search.
			if (text.indexOf(codes[i]) >= 0)
			{
				return true;
			}
		}
		return false;
	}
}
