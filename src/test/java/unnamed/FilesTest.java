/*
 * Exercises the file browser, the built-in resource store and a background picked from a file. The
 * files are real ones written under the emulator's file root. Helpers create folders and PNG files
 * told apart by their width, and set the browser's private current path by reflection. They find
 * entries by name, open the current screen's menu and fire an item by its value, and press OK on
 * an options form. After each test, screens are closed until the main list is on top and pending
 * events are settled, since browser screens would otherwise stay open for the next test. A static
 * listener records what the browser reports as picked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file browser (roots, folders, "..", info view, extension filter, pick, error popup), the
 * built-in resource store and the background from a file, on files under the emulator's root.
 */
public class FilesTest
{
	static final int	FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static String		picked;

	@BeforeClass
	public static void start()
	{
		Emu.setUp();
	}

	/**
	 * Closes at most 9 screens, so a screen whose close never reaches the main list cannot loop
	 * forever.
	 */
	@After
	public void home() throws Exception
	{
		for (int i = 0; i < 9 && ScreenInfo.getCurrentScreen() != GameClient.getInstance(); i++)
		{
			ScreenInfo.getCurrentScreen().close();
		}
		Emu.settle();
	}

	static File dir(String name) throws Exception
	{
		File dir = new File(Emu.fsRoot, "c/" + name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * A black PNG 5 pixels high; the width is the only value tests use to tell images apart.
	 */
	static File png(File dir, String name, int width) throws Exception
	{
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static void browse(String path, boolean showAll) throws Exception
	{
		// currentPath is private and static; setting it chooses the folder the next showing lists,
		// and showAll shows the browser at once with true.
		Field field = FileBrowserScreen.class.getDeclaredField("currentPath");
		field.setAccessible(true);
		field.set(null, path);
		if (showAll)
		{
			FileBrowserScreen.show(true);
		}
	}

	static FileBrowserScreen browser()
	{
		return (FileBrowserScreen) ScreenInfo.getCurrentScreen();
	}

	/**
	 * Selects the entry with that name and returns it, or null when none is listed.
	 */
	static FileEntry select(String name)
	{
		FileBrowserScreen b = browser();
		for (int i = 0; i < b.getItemCount(); i++)
		{
			if (((FileEntry) b.items.elements.elementAt(i)).getName(false).equals(name))
			{
				b.setSelectedIndex(i);
				return (FileEntry) b.getSelectedItem();
			}
		}
		return null;
	}

	static boolean listed(String name)
	{
		for (int i = 0; i < browser().getItemCount(); i++)
		{
			if (((FileEntry) browser().items.elements.elementAt(i)).getName(false).equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the screen's menu with the left soft key and fires the item of that value.
	 */
	static void menu(int value)
	{
		Emu.key(SOFT1);
		fire(value);
	}

	/**
	 * Selects the item by value in the current menu, then fires it with FIRE.
	 */
	static void fire(int value)
	{
		((Menu) ScreenInfo.getCurrentScreen()).selectValue(value);
		Emu.key(FIRE);
	}

	static OptionsForm form()
	{
		Emu.waitFor(() -> Emu.shown() instanceof OptionsForm);
		return (OptionsForm) Emu.shown();
	}

	/**
	 * Presses OK, then waits until the canvas is shown again, so the form's result has been
	 * applied.
	 */
	static void ok(OptionsForm form)
	{
		Emu.display().commandAction(form.okCommand, form);
		Emu.settle();
		Emu.waitFor(() -> Emu.shown() == ScreenInfo.getCanvas());
	}

	@Test
	public void browsesViewsFiltersPicksAndReportsErrors() throws Exception
	{
		File dir = dir("t7");
		new File(dir, "sub").mkdir();
		new File(dir, "gone").mkdir();
		java.nio.file.Files.write(new File(dir, "a.txt").toPath(), "text".getBytes());
		File image = png(dir, "picture_with_a_rather_long_name_to_wrap.png", 7);
		FileBrowserScreen.listener = new MessageListener()
		{
			public void onFilePicked(String path)
			{
				picked = "file " + path;
			}

			public void onFolderPicked(String path)
			{
				picked = "folder " + path;
			}
		};
		// Browsing from "/" lists "c/"; FIRE on it and then on "t7/" enters both folders. The
		// listing starts with "..", puts folders before files ("gone/" second) and shows "a.txt"
		// as "a".
		FileBrowserScreen.open(false, null);
		browse("/", false);
		FileBrowserScreen.show(false);
		assertTrue(listed("c/"));
		select("c/");
		Emu.key(FIRE);
		select("t7/");
		Emu.key(FIRE);
		assertEquals("..", ((FileEntry) browser().items.elements.elementAt(0)).getName(false));
		assertEquals("gone/", ((FileEntry) browser().items.elements.elementAt(1)).getName(false));
		assertEquals("a", ((FileEntry) browser().items.elements.elementAt(3)).getText());

		// The entry reports the file's size, a nonzero date and a preview 7 pixels wide.
		FileEntry entry = select(image.getName());
		assertEquals(image.length(), entry.getSize());
		assertTrue(entry.getDate() > 0);
		assertEquals(7, entry.getPreview().getWidth());
		// Item 3 opens a ReaderView whose top-left pixel has palette entry 35's colour. Item 21
		// rewraps the text to a smaller height on the same view, and SOFT2 returns to the browser.
		menu(3);
		ReaderView view = (ReaderView) ScreenInfo.getCurrentScreen();
		int wrapped = view.getTextHeight();
		assertEquals(Palette.getActiveColors()[35] & 0xFFFFFF, Emu.pixel(0, 0));
		menu(21);
		assertEquals(view, ScreenInfo.getCurrentScreen());
		assertTrue(view.getTextHeight() < wrapped);
		Emu.key(SOFT2);
		assertTrue(ScreenInfo.getCurrentScreen() instanceof FileBrowserScreen);

		menu(4);
		// The filter form's item 1 lists the folder's two extensions; keeping only ".png" hides
		// "a.txt" but not folders, and item 5 shows it again.
		OptionsForm filter = form();
		ChoiceGroup group = (ChoiceGroup) filter.getItem(1);
		assertEquals(2, group.size());
		for (int i = 0; i < group.size(); i++)
		{
			group.setSelectedIndex(i, group.getString(i).equals(".png"));
		}
		ok(filter);
		assertFalse(listed("a.txt"));
		assertTrue(listed(image.getName()) && listed("sub/"));
		menu(5);
		assertTrue(listed("a.txt"));

		// FIRE on a file reports its full path; opened with true, item 1 reports the selected
		// folder instead.
		select("a.txt");
		Emu.key(FIRE);
		assertEquals("file /c/t7/a.txt", picked);
		FileBrowserScreen.open(true, null);
		select("sub/");
		menu(1);
		assertEquals("folder /c/t7/sub/", picked);

		FileBrowserScreen.open(false, null);
		// The folder is deleted after it was listed, so entering it yields an empty list, and
		// showing the browser again brings up an error popup.
		select("gone/");
		new File(dir, "gone").delete();
		Emu.key(FIRE);
		assertEquals(0, browser().getItemCount());
		FileBrowserScreen.show(false);
		assertTrue(ScreenInfo.getCurrentScreen() instanceof PopupMessage);
	}

	@Test
	public void storesRenamesAndDeletesBuiltInCopies() throws Exception
	{
		png(dir("t8"), "pic.png", 9);
		FileBrowserScreen.listener = null;
		FileBrowserScreen.open(false, null);
		browse("/c/t8/", false);
		FileBrowserScreen.show(false);
		select("pic.png");
		// Item 7 moves to a listing with "..", and item 8 copies the file into the built-in store.
		menu(7);
		assertTrue(listed(".."));
		menu(8);
		assertTrue(listed("pic.png") && ResourceLoader.getInstance().list().contains("pic.png"));
		// Option 123 at 2 loads the background from the path in option 52, here the stored copy, 9
		// pixels wide; item 9 then deletes the copy.
		Settings.setString(52, "/BUILT/pic.png");
		Settings.setInt(123, 2);
		Palette.loadBackground();
		assertEquals(9, Palette.getBackgroundImage().getWidth());
		Settings.setInt(123, 0);
		Palette.loadBackground();
		select("pic.png");
		menu(9);
		browser().close();

		browse("/c/t8/", true);
		select("pic.png");
		// Items 7 and 81 and then value 84 store the file under the name "b.png", loadable as
		// "/b.png" with the same width.
		menu(7);
		menu(81);
		fire(84);
		assertTrue(ResourceLoader.getInstance().list().contains("b.png") && listed("b.png"));
		assertEquals(9, ImageStrip.loadImage("/b.png").getWidth());

		select("b.png");
		// Item 97 renames the copy to "b2.png"; "/b.png" then loads a different image, 176 wide.
		menu(97);
		OptionsForm rename = form();
		((TextField) rename.getItem(1)).setString("b2.png");
		ok(rename);
		assertTrue(listed("b2.png") && !listed("b.png"));
		assertEquals(176, ImageStrip.loadImage("/b.png").getWidth());

		select("b2.png");
		// Item 9 removes the copy from the listing and the store.
		menu(9);
		assertFalse(listed("b2.png") || ResourceLoader.getInstance().list().contains("b2.png"));
	}

	@Test
	public void backgroundComesFromAPickedFile() throws Exception
	{
		png(dir("t4"), "bg.png", 11);
		// Item 3 from the main list starts a pick; choosing the file sets option 52 to its path
		// and option 123 to 2 and loads it as the background, 11 wide. The options are then
		// cleared, saved and reloaded for later tests.
		browse("/c/t4/", false);
		menu(3);
		select("bg.png");
		Emu.key(FIRE);
		assertEquals("/c/t4/bg.png", Settings.getString(52));
		assertEquals(2, Settings.getInt(123));
		assertEquals(11, Palette.getBackgroundImage().getWidth());
		Settings.setInt(123, 0);
		Settings.setString(52, null);
		Settings.save();
		Palette.loadBackground();
	}
}
