/*
 * Sends the requests of Task objects over one shared socket and routes the answers back to them.
 * runTask registers a task; send opens or reuses the connection while holding this object's lock;
 * write frames each packet and notes which task owns its request id. A reader thread started with
 * each connection decodes frames and hands them to dispatch, while a half-second timer, alive only
 * while tasks are pending, calls check to finish tasks. The tasks Vector has its own lock, apart
 * from the lock on this object that guards the socket fields and error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The user's account on the messaging server (option 10). Frames on the socket, both ways: a big
 * endian short length of the rest, then family, subtype (shorts), request id (int) and the data.
 * The first frame of a connection (family 1, subtype 2) carries the account id. A reader thread
 * hands each incoming Message to the queued tasks; a timer drops those that are done.
 */
public final class Account implements Runnable
{
	final TaskQueue				queue	= new TaskQueue();
	/**
	 * Tasks still waiting for messages, guarded by synchronizing on the Vector itself.
	 */
	private final Vector		tasks	= new Vector();
	/**
	 * Request id, as a Long, to the task that wrote it; drop removes a task's entries.
	 */
	private final Hashtable		senders	= new Hashtable();
	private SocketConnection	connection;
	private DataInputStream		in;
	private DataOutputStream	out;
	private String				address;
	/**
	 * Left by a failed write; send clears it first and returns it as its result.
	 */
	private SendException		error;
	/**
	 * Runs only while tasks is non-empty: created with the first queued task, cancelled by drop
	 * when the last one goes.
	 */
	private Timer				timer;

	public final String getId()
	{
		return Settings.getString(11);
	}

	public final String getLogin()
	{
		return Settings.getString(12);
	}

	public final void runTask(Task task, String title, boolean showProgress)
	{
		task.account = this;
		if (title != null)
		{
			queue.add(task, title, showProgress);
		}
		if (task.isQueued())
		{
			synchronized (tasks)
			{
				tasks.addElement(task);
				if (timer == null)
				{
					timer = new Timer();
					timer.schedule(new TimerTask()
					{
						public void run()
						{
							check();
						}
					}, 500, 500);
				}
			}
		}
		// A reliable task gets one retry; a failed connect or write has closed the connection, so
		// the retry opens a new one.
		SendException failure = send(task);
		if (failure != null && task.isReliable())
		{
			failure = send(task);
		}
		// A task that failed, or is not queued, leaves tasks, senders and the visible queue right
		// away.
		if (failure != null || !task.isQueued())
		{
			drop(task);
		}
		if (failure != null)
		{
			SendException.report(failure);
		}
	}

	/**
	 * null on success, 1 when the connection can't be made, 3 when the task's own send throws,
	 * else the error a write left. Holding the lock keeps one task's connect and writes from
	 * interleaving with another's.
	 */
	private synchronized SendException send(Task task)
	{
		error = null;
		try
		{
			connect();
		}
		catch (Exception e)
		{
			close();
			return new SendException(1, 0);
		}
		try
		{
			task.send();
		}
		catch (RuntimeException e)
		{
			return new SendException(3, 0);
		}
		return error;
	}

	private void connect() throws IOException
	{
		String target = Settings.getString(10) + "/" + getId();
		if (connection != null && target.equals(address))
		{
			return;
		}
		close();
		connection = (SocketConnection) Connector.open("socket://" + Settings.getString(10), Connector.READ_WRITE, true);
		in = connection.openDataInputStream();
		out = connection.openDataOutputStream();
		address = target;
		// write never throws; it records error and closes, so this check turns a failed id frame
		// into an IOException and send returns code 1.
		write(null, new Packet(1, 2, 0L, getId().getBytes()));
		if (error != null)
		{
			throw new IOException();
		}
		Session.setStatus(1);
		// Each connection gets its own reader; an older reader ends when its stream is closed.
		new Thread(this).start();
	}

	/**
	 * The task is registered before the bytes go out so that a fast reply finds it. The length
	 * counts the 8 header bytes plus the data: 5 data bytes give 13. Only the low 32 bits of the
	 * request id are sent.
	 */
	final synchronized void write(Task task, Packet packet)
	{
		try
		{
			if (task != null)
			{
				senders.put(new Long(packet.requestId), task);
			}
			out.writeShort(8 + packet.data.length);
			out.writeShort(packet.family);
			out.writeShort(packet.subtype);
			out.writeInt((int) packet.requestId);
			out.write(packet.data);
			out.flush();
		}
		catch (Exception e)
		{
			error = new SendException(2, packet.family);
			close();
		}
	}

	/**
	 * Close errors are ignored and the fields reset regardless; in keeps its old stream, which run
	 * compares against.
	 */
	private synchronized void close()
	{
		try
		{
			if (connection != null)
			{
				in.close();
				out.close();
				connection.close();
			}
		}
		catch (Exception e)
		{
		}
		connection = null;
		address = null;
		Session.setStatus(0);
	}

	public final void run()
	{
		DataInputStream stream;
		synchronized (this)
		{
			// The stream is taken once, so a reconnect during reading does not switch this thread
			// to the new stream.
			stream = in;
		}
		try
		{
			while (true)
			{
				int length = stream.readUnsignedShort();
				int family = stream.readUnsignedShort();
				int subtype = stream.readUnsignedShort();
				// Masked so the id reads as unsigned: an int of -1 becomes 4294967295.
				long requestId = stream.readInt() & 0xFFFFFFFFL;
				// A length under 8 makes a negative size and throws, which ends the loop like a
				// read error.
				byte[] data = new byte[length - 8];
				stream.readFully(data);
				dispatch(family == 21 && subtype == 3 && data.length >= 2 ? new MetaReply(family, subtype, requestId, data)
					: new Message(family, subtype, requestId, data));
			}
		}
		catch (Exception e)
		{
			synchronized (this)
			{
				// Only the current connection's reader closes it; a reader left over from a
				// replaced connection just ends.
				if (in == stream)
				{
					close();
				}
			}
		}
	}

	/**
	 * A reply to a request goes to the task that sent it, anything else to the first task that
	 * accepts it.
	 */
	private void dispatch(Message message)
	{
		Task sender = (Task) senders.get(new Long(message.requestId));
		synchronized (tasks)
		{
			// A message that no task accepts is dropped.
			for (int i = 0; i < tasks.size(); i++)
			{
				Task task = (Task) tasks.elementAt(i);
				if ((sender == null || sender == task) && task.isAcceptable(message))
				{
					break;
				}
			}
		}
		// Runs at once so a task this message finished ends without waiting for the timer.
		check();
	}

	private void check()
	{
		// Finished tasks are gathered under the lock but dropped and told outside it. drop returns
		// true only to the caller that removed the task, so onDone runs once even when the timer
		// and the reader thread find the same task.
		Vector done = new Vector();
		synchronized (tasks)
		{
			for (int i = 0; i < tasks.size(); i++)
			{
				Task task = (Task) tasks.elementAt(i);
				if (task.hasReply() || task.isExpired())
				{
					done.addElement(task);
				}
			}
		}
		for (int i = 0; i < done.size(); i++)
		{
			Task task = (Task) done.elementAt(i);
			if (drop(task))
			{
				task.onDone();
			}
		}
	}

	private boolean drop(Task task)
	{
		boolean removed;
		synchronized (tasks)
		{
			removed = tasks.removeElement(task);
			if (tasks.isEmpty() && timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
		// Keys are gathered first and removed after the enumeration, so the Hashtable is not
		// changed while being walked.
		Vector keys = new Vector();
		for (Enumeration e = senders.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (senders.get(key) == task)
			{
				keys.addElement(key);
			}
		}
		for (int i = 0; i < keys.size(); i++)
		{
			senders.remove(keys.elementAt(i));
		}
		queue.remove(task);
		// false when the task was already gone, as on a second drop.
		return removed;
	}
}
