package unnamed;

/**
 * A job run on the account: send writes its packets, then, while it is queued, it takes the
 * incoming messages it accepts until it has its reply or expires.
 */
public abstract class Task
{
	protected Account	account;

	public abstract void send();

	protected final void sendPacket(Packet packet)
	{
		// account must be set before send runs.
		account.write(this, packet);
	}

	public boolean isAcceptable(Message message)
	{
		// By default a task accepts no incoming message.
		return false;
	}

	/**
	 * A reliable task is sent again on a new connection when the first write fails.
	 */
	public boolean isReliable()
	{
		return false;
	}

	public boolean isQueued()
	{
		return true;
	}

	public boolean hasReply()
	{
		return false;
	}

	public boolean isExpired()
	{
		return false;
	}

	/**
	 * Runs once when the task leaves the queue with its reply or expired.
	 */
	protected void onDone()
	{
	}
}
