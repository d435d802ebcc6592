package unnamed;

/**
 * The contact icons of the strip "/cl.png": frame 0 offline, 1 online, others attached to sessions.
 */
public final class Icons
{
	static ImageStrip	strip	= ImageStrip.load("/cl.png");

	private Icons()
	{
	}

	/**
	 * Frame 1 when online, frame 0 otherwise.
	 */
	public static ImageSlot getIcon(boolean online)
	{
		return strip.getFrame(online ? 1 : 0);
	}

	static ImageSlot getFrame(int index)
	{
		return strip.getFrame(index);
	}

	public static void attach(int iconIndex, Session session)
	{
		session.icon = iconIndex;
		// The index is set before the refresh, so the redrawn row already shows the new icon.
		GameClient.getInstance().refresh(session);
	}
}
