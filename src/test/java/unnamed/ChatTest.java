/*
 * Drives the chat editor, popups, the command queue, the typing timer and the session entries
 * through the shared emulator, and checks the texts, screens and pixels that result. The helpers
 * read a Displayable's commands by reflection so a test can find one by its label and dispatch it
 * through the display, the same path a user's choice takes. Emu.settle then waits until that event
 * has been handled before anything is asserted. Tests change global Settings values and put them
 * back before ending, because every test class shares one emulator and one set of settings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.junit.Test;

/**
 * The message editor, popups, the command queue, the typing timer and the session entries.
 */
public class ChatTest
{
	/**
	 * Raw codes passed to Emu.key; the negative values are the device's non-character keys, so
	 * they never clash with the character codes other tests send.
	 */
	static final int	RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	@BeforeClass
	public static void start()
	{
		// Emu.setUp returns at once after its first run, so each test class can call it safely in
		// any order.
		Emu.setUp();
	}

	@SuppressWarnings("unchecked")
	static Vector<Command> commands(Displayable d) throws Exception
	{
		// getCommands is not public on Displayable, so it is looked up by reflection and made
		// accessible; the cast takes its result to be a Vector of Command.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<Command>) m.invoke(d);
	}

	/**
	 * Linear scan over the commands; true on the first label that matches, false when none does.
	 */
	static boolean has(Displayable d, String label) throws Exception
	{
		for (Command c : commands(d))
		{
			if (c.getLabel().equals(label))
			{
				return true;
			}
		}
		return false;
	}

	static void fire(Displayable d, String label) throws Exception
	{
		for (Command c : commands(d))
		{
			if (c.getLabel().equals(label))
			{
				// Dispatching through the display's commandAction reaches the screen's listener as
				// a real key choice would, and settle makes its effects visible before the caller
				// asserts.
				Emu.display().commandAction(c, d);
				Emu.settle();
				return;
			}
		}
		// No command has that label, so the test fails with the label as its message.
		fail(label);
	}

	@Test
	public void editorCommands() throws Exception
	{
		// With option 95 at 1 the editor offers "v8" and "u8": "v8" turns "привет" into "privet"
		// and "u8" turns it back.
		Settings.setInt(95, 1);
		TextInputScreen translit = new TextInputScreen("x", 100);
		translit.show();
		translit.setText("привет");
		fire(translit.textBox, "v8");
		assertEquals("privet", translit.textBox.getString());
		fire(translit.textBox, "u8");
		assertEquals("привет", translit.textBox.getString());
		Settings.setInt(95, 0);

		// A PHONENUMBER box with a limit of 8 offers none of "T5", "28" or "u8", and setText keeps
		// only the first 8 characters: "0123456789" becomes "01234567".
		TextInputScreen numeric = new TextInputScreen("n", 8);
		numeric.textBox.setConstraints(TextField.PHONENUMBER);
		numeric.show();
		assertFalse(has(numeric.textBox, "T5") || has(numeric.textBox, "28") || has(numeric.textBox, "u8"));
		numeric.setText("0123456789");
		assertEquals("01234567", numeric.textBox.getString());
		TextInputScreen quiet = new TextInputScreen("q", false, false);
		// The listener fails the test if it is ever called, so firing "p4" on this editor must not
		// notify it.
		quiet.listener = (c, d) -> fail("notified");
		quiet.show();
		fire(quiet.textBox, "p4");

		// showChat(null) makes bob the current session and shows an editor titled with its name,
		// which offers "T5" and "28" but not "u8".
		Session bob = new Session("bob");
		bob.showChat(null);
		TextInputScreen ed = Session.getCurrent();
		assertEquals(bob, SessionManager.getCurrent());
		assertEquals("bob", ed.textBox.getTitle());
		assertTrue(has(ed.textBox, "T5") && has(ed.textBox, "28") && !has(ed.textBox, "u8"));
		// With option 220 at 4096, setBoxTitle leaves the box untitled; the option is reset and
		// the title set again so later steps see "bob".
		Settings.setInt(220, 4096);
		ed.setBoxTitle("bob");
		assertNull(ed.textBox.getTitle());
		Settings.setInt(220, 0);
		ed.setBoxTitle("bob");

		// "82" then "v4" empty the box, "M6" brings "hi" back, and "Y6" inserts a quote of it in
		// the form "bob:\n> hi".
		ed.setText("hi");
		fire(ed.textBox, "82");
		fire(ed.textBox, "v4");
		assertEquals("", ed.textBox.getString());
		fire(ed.textBox, "M6");
		assertEquals("hi", ed.textBox.getString());
		fire(ed.textBox, "Y6");
		assertTrue(ed.textBox.getString().contains("bob:\n> hi"));

		ed.setText(null);
		// "28" opens a List; FIRE takes its selected entry, which fills in the greeting with the
		// session name, and the editor is current again.
		fire(ed.textBox, "28");
		Emu.waitFor(() -> Emu.shown() instanceof List);
		Emu.key(FIRE);
		assertEquals("Hello bob, this is me.", ed.textBox.getString());
		assertEquals(ed.textBox, Launcher.getCurrent());

		ed.setText(null);
		// "T5" shows a SelectionList on the canvas; RIGHT then FIRE picks the entry next to the
		// first, " :( ", and returns to the editor.
		fire(ed.textBox, "T5");
		Emu.waitFor(() -> Emu.shown() == ScreenInfo.getCanvas());
		assertTrue(ScreenInfo.getCurrentScreen() instanceof SelectionList);
		Emu.key(RIGHT);
		Emu.key(FIRE);
		assertEquals(" :( ", ed.textBox.getString());
		assertEquals(ed.textBox, Launcher.getCurrent());

		ed.setText("see you");
		// "p4" sends the text; the session gains one item named by it and no editor stays current.
		// The wait is needed because the item arrives after the command returns.
		fire(ed.textBox, "p4");
		Emu.waitFor(() -> bob.items.size() == 1);
		assertEquals("see you", ((DataSource) bob.items.elementAt(0)).getName());
		assertNull(Session.getCurrent());

		// An editor limited to 4 characters: after "abc", "M6" leaves a string of exactly 4
		// characters.
		TextInputScreen id = new TextInputScreen("Contact id", 4, true, false);
		id.show();
		id.setText("abc");
		fire(id.textBox, "M6");
		assertEquals(4, id.textBox.getString().length());
		// Clears the current screen so the next test does not start inside this editor.
		Launcher.setCurrent(null);
	}

	@Test
	public void popupsStackCloseAndOpenChat() throws Exception
	{
		// Two popups are queued; the current one is the head, and painting it must draw the string
		// "2) a".
		PopupMessage.show("a", "one");
		PopupMessage.show("b", "two");
		PopupMessage head = (PopupMessage) Launcher.getCurrent();
		Vector<String> drawn = new Vector<>();
		// Paints into an offscreen image with a J2SEDisplayGraphics subclass that records every
		// string before drawing it as usual; the clip covers the whole image so no text is cut.
		J2SEMutableImage image = new J2SEMutableImage(ScreenInfo.getWidth(), ScreenInfo.getHeight());
		Graphics2D awt = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		head.paint(new J2SEDisplayGraphics(awt, image)
		{
			public void drawString(String s, int x, int y, int anchor)
			{
				drawn.add(s);
				super.drawString(s, x, y, anchor);
			}
		});
		assertTrue(drawn.contains("2) a"));
		int[] box = new int[4];
		for (int i = 0; i < 4; i++)
		{
			// The popup's box is held in private fields, read here by reflection in the order x,
			// y, width, height.
			Field f = PopupMessage.class.getDeclaredField(new String[] { "x", "y", "width", "height" }[i]);
			f.setAccessible(true);
			box[i] = f.getInt(head);
		}
		// Palette entry 35 masked to 24 bits, matching Emu.pixel, which drops alpha; the two
		// probes are the middle of the right edge and of the bottom edge.
		int border = Palette.getActiveColors()[35] & 0xFFFFFF;
		assertEquals(border, Emu.pixel(box[0] + box[2] - 1, box[1] + box[3] / 2));
		assertEquals(border, Emu.pixel(box[0] + box[2] / 2, box[1] + box[3] - 1));
		// SOFT2 closes the head and shows the other popup; a second SOFT2 returns to the main
		// list.
		Emu.key(SOFT2);
		assertTrue(Launcher.getCurrent() instanceof PopupMessage && Launcher.getCurrent() != head);
		Emu.key(SOFT2);
		assertEquals(GameClient.getInstance(), Launcher.getCurrent());

		// A popup with a 1000 ms lifetime must close by itself; the 900 ms bound leaves room for
		// timer granularity, and waitFor caps the wait at 5 seconds.
		PopupMessage timed = new PopupMessage("t", "x", 1000);
		long shown = System.currentTimeMillis();
		timed.display();
		Emu.waitFor(() -> !timed.isShown());
		assertTrue(System.currentTimeMillis() - shown >= 900);

		// SOFT1 on the update alert issues a platform request, which the emulator context records
		// in Emu.lastRequest; SOFT2 dismisses the alert.
		PopupMessage.createUpdateAlert().display();
		Emu.key(SOFT1);
		assertEquals("http://updates.example", Emu.lastRequest);
		Emu.key(SOFT2);

		Session ann = new Session("ann");
		// While sessions are locked, FIRE on the delayed popup keeps it on screen; once unlocked,
		// FIRE opens ann's chat, and "p4" closes it back to the main list.
		Session.setLocked(true);
		PopupMessage.showDelayed("ann", "hi", 0, ann);
		Emu.sleep(600);
		Emu.key(FIRE);
		assertTrue(Launcher.getCurrent() instanceof PopupMessage);
		Session.setLocked(false);
		Emu.key(FIRE);
		assertEquals(Session.getCurrent().textBox, Launcher.getCurrent());
		assertEquals("ann", Session.getCurrent().textBox.getTitle());
		fire(Session.getCurrent().textBox, "p4");
		assertEquals(GameClient.getInstance(), Launcher.getCurrent());
	}

	/**
	 * The queue's worker thread is not reachable, so this scans every live thread's stack for a
	 * frame in CommandQueue.run; false means the worker has ended.
	 */
	static boolean queueRunning()
	{
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for (StackTraceElement e : stack)
			{
				if (e.getClassName().equals("unnamed.CommandQueue") && e.getMethodName().equals("run"))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void commandQueueRunsInOrder()
	{
		GameClient list = GameClient.getInstance();
		// Option 13 is saved first and restored at the end, since "13" is passed to requestLoad
		// and the other tests expect its original value.
		String ids = Settings.getString(13);
		Session a = new Session("a"), b = new Session("b");
		Settings.setString(13, "b,c");
		// Nine requests are queued and then stop is called. The expected rows "b;c;a: f.txt;" show
		// they are handled in order: b is removed before the load adds b and c from option 13, and
		// a, hidden and then shown again, ends up after them, labelled with its file. The attach
		// request sets a's icon to 3.
		CommandQueue.requestReset();
		CommandQueue.requestShow(a, false);
		CommandQueue.requestShow(b, true);
		CommandQueue.requestSetData(a, new ResourceEntry("f.txt", "i", 3, "txt", "x"));
		CommandQueue.requestAttach(3, a);
		CommandQueue.requestRemove(b);
		CommandQueue.requestLoad("13");
		CommandQueue.requestHide(a, false);
		CommandQueue.requestShow(a, false);
		CommandQueue.stop();
		// Rows are read only after the worker thread has gone, so no request can still change the
		// list.
		Emu.waitFor(() -> !queueRunning());
		String rows = "";
		for (int i = 0; i < list.getItemCount(); i++)
		{
			rows += ((ListItem) list.items.elements.elementAt(i)).getText() + ";";
		}
		assertEquals("b;c;a: f.txt;", rows);
		assertEquals(3, a.icon);

		Settings.setString(13, ids);
		CommandQueue.requestReset();
		CommandQueue.requestLoad("13");
		// After restoring option 13, the reload must give one row per comma-separated id.
		Emu.waitFor(() -> list.getItemCount() == ByteUtils.split(ids, ',').length);
	}

	@Test
	public void typingTimer() throws Exception
	{
		// With status 1, opening a chat starts a timer for the session. After 1300 ms the session
		// is still not ready, and typing in the box ends the timer and makes it ready.
		Session.setStatus(1);
		Session s = new Session("t");
		s.showChat(null);
		assertNotNull(Session.getTimer(s));
		Emu.sleep(1300);
		assertFalse(s.isReady());
		Session.getCurrent().textBox.setString("x");
		Emu.waitFor(() -> Session.getTimer(s) == null);
		assertTrue(s.isReady());

		Session o = new Session("o");
		o.showChat(null);
		// Setting status 0 while a chat is open also ends the timer, but this time the session
		// does not become ready.
		Session.setStatus(0);
		Emu.waitFor(() -> Session.getTimer(o) == null);
		assertFalse(o.isReady());
		fire(Session.getCurrent().textBox, "p4");
	}

	@Test
	public void entryDescriptionsAndIcons()
	{
		Account account = Launcher.getAccount();
		// Descriptions depend on the entry's number, its flag and its extra text. Number 7, and
		// number 2 with the flag set, give the same text; number 2 with the extra "2 min" adds a
		// second line. Number 3 puts the name first.
		assertEquals("q8bob.", new MessageItem(account, 1, "bob", false, null).getDescription());
		assertEquals("bobn8.", new MessageItem(account, 3, "bob", false, "").getDescription());
		assertEquals("C5bob.", new MessageItem(account, 7, "bob", false, null).getDescription());
		assertEquals("C5bob.", new MessageItem(account, 2, "bob", true, null).getDescription());
		assertEquals("X4bob.\nZ6: 2 min", new MessageItem(account, 2, "bob", false, "2 min").getDescription());
		// Numbers 7 and 1 both yield an alternate image with a width above zero.
		assertTrue(new MessageItem(account, 7, "bob", false, null).getAlternate().getWidth() > 0);
		assertTrue(new MessageItem(account, 1, "bob", false, null).getAlternate().getWidth() > 0);
		ResourceEntry file = new ResourceEntry("f.png", "i", 10, "image", "big");
		// The description, label and extra come back as the constructor's first, fourth and fifth
		// arguments.
		assertEquals("f.png image big", file.getDescription() + " " + file.getLabel() + " " + file.getExtra());
		assertTrue(file.getPlaceholder().getWidth() > 0);
	}
}
