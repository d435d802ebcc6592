package unnamed;

/**
 * Opens a session's chat on its selected channel.
 */
public final class Chats
{
	private Chats()
	{
	}

	/**
	 * Records the channel as open and puts the session on the main list; with show the chat comes
	 * on view.
	 */
	public static void open(Session session, boolean show)
	{
		session.openChannel();
		// The session goes on the main list even without show. Only bringing the chat on view
		// depends on it.
		CommandQueue.requestShow(session, show);
		if (show)
		{
			session.showChat(null);
		}
	}
}
