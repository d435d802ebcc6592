package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A conversation with one contact: its items, its open channels and its chat editor. While the
 * account is online (status 1) a shown chat runs the typing timer.
 */
public final class Session implements CommandListener
{
	private static int				status;
	private static boolean			locked;
	private static TextInputScreen	current;
	static Session					chat;

	private final String			name;
	final Vector					items	= new Vector();
	int								icon;
	private boolean					active;
	private int						channel	= 1;
	private int						channels;
	private boolean					ready;
	private Timer					timer;

	public Session(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public final Account getAccount()
	{
		return Launcher.getAccount();
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final void selectChannel(int channel)
	{
		this.channel = channel;
	}

	public final boolean hasChannel(int channel)
	{
		// Bit n is set once channel n is opened, so channel 1 sets 2; the shift uses only the low
		// five bits, which makes channel 33 share bit 1 with channel 1.
		return (channels & (1 << channel)) != 0;
	}

	final void openChannel()
	{
		channels |= 1 << channel;
	}

	/**
	 * Shows an editor titled with the contact; OK goes back to back and adds the text as a message.
	 */
	public final void showChat(Object back)
	{
		TextInputScreen editor = new TextInputScreen(name, true, false);
		editor.listener = this;
		// templates get this chat's fields (%3 the contact, %4 the login)
		editor.toggleTranslit();
		if (back instanceof Widget)
		{
			editor.setParent((Widget) back);
		}
		// Statics, so only one chat editor is tracked at a time; a later showChat replaces the
		// earlier one.
		current = editor;
		chat = this;
		// Cleared for each new editor and set again only through setReady.
		ready = false;
		editor.show();
		if (status == 1)
		{
			startTimer();
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		TextInputScreen editor = current;
		// Cleared whichever command closed the editor, so no chat is left on view afterwards.
		current = null;
		chat = null;
		// Any command other than OK gives empty text, and then nothing is sent.
		String text = editor != null && editor.isOkCommand(command) ? editor.getText() : "";
		if (text.length() > 0)
		{
			CommandQueue.requestSetData(this, new MessageItem(getAccount(), 2, text, true, null));
		}
	}

	final void startTimer()
	{
		// At most one timer per session, first run after 1 s and every second after that.
		if (timer == null)
		{
			timer = new Timer();
			timer.schedule(new OwnerTimeoutTask(this), 1000L, 1000L);
		}
	}

	final boolean isReady()
	{
		return ready;
	}

	public static int getStatus()
	{
		return status;
	}

	public static void setStatus(int status)
	{
		Session.status = status;
	}

	public static boolean isLocked()
	{
		return locked;
	}

	public static void setLocked(boolean locked)
	{
		Session.locked = locked;
	}

	public static TextInputScreen getCurrent()
	{
		return current;
	}

	static Timer getTimer(Session session)
	{
		return session.timer;
	}

	static void setTimer(Session session, Timer timer)
	{
		session.timer = timer;
	}

	static void setReady(Session session, boolean ready)
	{
		session.ready = ready;
	}
}
