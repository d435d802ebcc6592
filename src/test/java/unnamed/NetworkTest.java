/*
 * Runs network tasks against stubs/server.py, which the @Before method starts on a free port for
 * each test. The port is taken from the server's first output line and written to option 10, and
 * the rest of its output is collected in the log list. One test checks the server's log lines, and
 * others check the Registry, the account's queue screen and the list built from known ids. The
 * last test points option 10 at a port nothing listens on and expects an error popup. The @After
 * method stops the server and restores option 10.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 17 to 20 against stubs/server.py on a free port (the item list from the main menu, its row
 * opening the chat), and the error without a server.
 */
public class NetworkTest
{
	private Process			server;
	private final List<String>	log	= new Vector<>();
	private Account			account;

	@BeforeClass
	public static void setUpClass()
	{
		Emu.setUp();
	}

	@Before
	public void startServer() throws Exception
	{
		server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The first line ends with the port the server bound to, taken after its last ':'.
		String first = out.readLine();
		Settings.setString(10, "localhost:" + first.substring(first.lastIndexOf(':') + 1));
		// A daemon thread drains the rest of the output, so a full pipe cannot block the server or
		// the JVM's exit.
		Thread pump = new Thread(() -> out.lines().forEach(log::add));
		pump.setDaemon(true);
		pump.start();
		account = new Account();
	}

	@After
	public void stopServer() throws Exception
	{
		server.destroy();
		server.waitFor();
		Settings.setString(10, "localhost:5190");
	}

	@Test
	public void ownShortInfoReachesRegistry()
	{
		// The titled task must put "Me" into the Registry and leave the queue empty. The popup it
		// shows closes to a screen other than the queue.
		account.runTask(new ReplyWaiter(), "j8", true);
		Emu.waitFor(() -> Registry.getInstance().texts.contains("Me"));
		Emu.waitFor(() -> account.queue.entries.isEmpty());
		Widget popup = ScreenInfo.getCurrentScreen();
		assertTrue(popup instanceof PopupMessage);
		popup.close();
		assertNotSame(account.queue, ScreenInfo.getCurrentScreen());
	}

	@Test
	public void removeMeChangesServerTable()
	{
		// The server's log line confirms the removal.
		account.runTask(new PathMessage("1002"), null, false);
		Emu.waitFor(() -> log.contains("removed 1001 from the contact list of 1002"));
	}

	@Test
	public void itemListLoadsOneRowPerKnownIdAndOpensThePickedChat()
	{
		ItemList list = new ItemList(account, false);
		// Of the three ids only two are known to the server, so two rows appear: the first shows
		// "Ann" and the second has the name "1003".
		list.load(new String[] { "1002", "9999", "1003" });
		Emu.waitFor(() -> list.view.screen.getItemCount() == 2);
		assertEquals("Ann", list.getItem(0).text);
		assertEquals("1003", list.getItem(1).name);
		assertSame(list.view.screen, ScreenInfo.getCurrentScreen());
		list.clear();
		assertEquals(0, list.view.screen.getItemCount());

		Launcher.showMainMenu();
		// Main menu item 11 opens the same two-row list, and FIRE on the first row opens the chat
		// for 1002 and selects its row in the main list.
		FilesTest.fire(11);
		Emu.waitFor(() -> ScreenInfo.getCurrentScreen() instanceof BaseScreen
				&& ((BaseScreen) ScreenInfo.getCurrentScreen()).getItemCount() == 2);
		Emu.key(FilesTest.FIRE);
		Emu.waitFor(() -> Session.getCurrent() != null && Emu.shown() == Session.getCurrent().textBox);
		assertEquals("1002", Session.chat.getName());
		assertEquals("1002", ((ListItem) GameClient.getInstance().getSelectedItem()).name);
		Session.chat.commandAction(null, null);
		Launcher.setCurrent(null);
	}

	@Test
	public void titledTaskShowsAsRow()
	{
		boolean[] done = { false };
		// A task whose send does nothing; it counts as answered only once the flag is set, so its
		// queue row stays visible until then.
		Task task = new Task()
		{
			public void send()
			{
			}

			public boolean hasReply()
			{
				return done[0];
			}
		};
		account.runTask(task, "j8", true);
		QueueEntry row = (QueueEntry) account.queue.entries.elementAt(0);
		assertSame(task, row.item);
		assertEquals("j8", row.title);
		assertSame(account.queue, ScreenInfo.getCurrentScreen());
		done[0] = true;
		Emu.waitFor(() -> account.queue.entries.isEmpty() && ScreenInfo.getCurrentScreen() != account.queue);
	}

	@Test
	public void noServerFailsWithError() throws Exception
	{
		// Binds a free port and closes it again, leaving a port that nothing listens on.
		try (ServerSocket free = new ServerSocket(0))
		{
			Settings.setString(10, "localhost:" + free.getLocalPort());
		}
		Launcher.setCurrent(null);
		Emu.waitFor(() -> ScreenInfo.getCurrentScreen() == GameClient.getInstance());
		// runTask must return within 5 seconds, with an empty queue and an error popup on screen.
		long start = System.currentTimeMillis();
		account.runTask(new ReplyWaiter(), "j8", false);
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertTrue(account.queue.entries.isEmpty());
		assertTrue(ScreenInfo.getCurrentScreen() instanceof PopupMessage);
	}
}
