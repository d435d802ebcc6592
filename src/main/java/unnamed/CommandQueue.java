/*
 * Runs session and client operations one at a time on a single background thread. Each static
 * request method packs a numeric type, a target and an argument into a QueuedCommand and adds it
 * to a shared Vector. run() takes the commands out in FIFO order and calls GameClient or Icons for
 * each one. The first request creates the singleton, which starts its thread. stop() queues a
 * command that clears the instance, so the loop ends after the commands queued before it, and the
 * next request starts a new instance.
 */
package unnamed;

import java.util.Vector;

public final class CommandQueue implements Runnable
{

	/**
	 * Static, so it outlives any one instance; each new constructor empties it.
	 */
	private static final Vector			queue		= new Vector();
	/**
	 * The worker reads this on every loop pass; volatile so a write made on another thread is seen
	 * there.
	 */
	private static volatile CommandQueue	instance;

	/**
	 * Publishes itself before starting the thread so that run's loop condition already holds on
	 * its first pass.
	 */
	CommandQueue()
	{
		queue.removeAllElements();
		instance = this;
		(new Thread(this)).start();
	}

	/**
	 * Synchronized so two first requests racing each other cannot start two worker threads.
	 */
	private static synchronized final CommandQueue getInstance()
	{
		if (instance == null)
		{
			new CommandQueue();
		}
		return instance;
	}

	private final void enqueue(int type, Object target, Object argument)
	{
		QueuedCommand cmd = new QueuedCommand(this, type, target, argument);
		synchronized (queue)
		{
			queue.addElement(cmd);
		}
	}

	private static boolean hasPending()
	{
		synchronized (queue)
		{
			return queue.size() > 0;
		}
	}

	/**
	 * Callers must check hasPending first, because firstElement throws on an empty Vector; only
	 * the worker thread removes elements, so the check stays valid.
	 */
	private static QueuedCommand dequeue()
	{
		synchronized (queue)
		{
			Object obj = queue.firstElement();
			queue.removeElement(obj);
			return (QueuedCommand) obj;
		}
	}

	public final void run() 
	{
		while (instance == this)
		{
			if (hasPending())
			{
				QueuedCommand cmd = dequeue();
				// The type codes match the request methods below: 1 show, 2 setData, 3 hide, 4
				// refresh, 5 remove, 6 reset, 7 stop, 8 attach icon, 9 load; any other code is
				// dropped silently.
				switch (cmd.type)
				{
					case 1:
					{
						GameClient.getInstance().show((Session) cmd.target, ((Boolean) cmd.argument).booleanValue());
						break;
					}
					case 3:
					{
						GameClient.getInstance().hide((Session) cmd.target, ((Boolean) cmd.argument).booleanValue());
						break;
					}
					case 2:
					{
						GameClient.getInstance().setData((Session) cmd.target, (DataSource) cmd.argument);
						break;
					}
					case 4:
					{
						GameClient.getInstance().refresh((Session) cmd.target);
						break;
					}
					case 5:
					{
						GameClient.getInstance().remove((Session) cmd.target);
						break;
					}
					case 6:
					{
						GameClient.getInstance().reset();
						break;
					}
					case 7:
					{
						// Ends this thread's loop once this command finishes. Later requests create
						// a new instance.
						instance = null;
						break;
					}
					case 9:
					{
						GameClient.getInstance().load((String) cmd.target);
						break;
					}
					case 8:
					{
						Icons.attach(((Integer) cmd.argument).intValue(), (Session) cmd.target);
						break;
					}
				}
			}
			else
			{
				// While the queue is idle it is polled every 50 ms; an interrupt only ends the
				// current sleep early.
				try
				{
					Thread.sleep(50L);
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	public static final void requestShow(Session session, boolean select)
	{
		getInstance().enqueue(1, session, new Boolean(select));
	}

	public static final void requestHide(Session session, boolean clear)
	{
		getInstance().enqueue(3, session, new Boolean(clear));
	}

	public static final void requestSetData(Session session, DataSource data)
	{
		getInstance().enqueue(2, session, data);
	}

	public static final void requestRefresh(Session session)
	{
		getInstance().enqueue(4, session, null);
	}

	public static final void requestRemove(Session session)
	{
		getInstance().enqueue(5, session, null);
	}

	public static final void requestAttach(int iconIndex, Session session)
	{
		getInstance().enqueue(8, session, new Integer(iconIndex));
	}

	public static final void requestReset()
	{
		getInstance().enqueue(6, null, null);
	}

	/**
	 * If no instance exists, getInstance first creates one and starts its thread, just to receive
	 * this stop command.
	 */
	public static final void stop()
	{
		getInstance().enqueue(7, null, null);
	}

	public static final void requestLoad(String configKey)
	{
		getInstance().enqueue(9, configKey, null);
	}
}
