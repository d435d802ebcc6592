package unnamed;

/**
 * Finds the session whose chat is on view.
 */
public final class SessionManager
{
	private SessionManager()
	{
	}

	public static Session getCurrent()
	{
		// chat counts only while an editor is open; commandAction clears both together.
		return Session.getCurrent() == null ? null : Session.chat;
	}
}
