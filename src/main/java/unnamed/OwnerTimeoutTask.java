/*
 * Timer task that cancels its owner's timer when status is not 1 or there is no current session,
 * and marks the owner ready once the current text box has content.
 */
package unnamed;

import java.util.TimerTask;

final class OwnerTimeoutTask extends TimerTask
{

	private final Session owner;

	OwnerTimeoutTask(Session session)
	{
		owner = session;
	}

	public final void run()
	{
		if (Session.getStatus() != 1 || Session.getCurrent() == null)
		{
			Session.getTimer(owner).cancel();
			Session.setTimer(owner, null);
			return;
		}

		if (Session.getCurrent().textBox.size() > 0)
		{
			Session.setReady(owner, true);
			Session.getTimer(owner).cancel();
			Session.setTimer(owner, null);
		}
	}
}
