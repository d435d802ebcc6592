/*
 * Drives the start screen, menus, themes, background images, the icon palette and the toolbar with
 * raw key codes, taps and held keys sent through the canvas, and reads the results from screens,
 * saved settings records and painted pixels. menu() builds a small menu with a separator whose
 * listener stores the fired value in the static field, so each test can check which item a key
 * sequence reached. Before each test, screens are closed until the main list is on top again.
 * Private fields and parsers are reached by reflection where no accessor exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, menus, themes, images, icon palette, toolbar and long press, driven by raw key codes
 * through the canvas.
 */
public class CoreTest
{
	static final int	UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT1 = -6;
	/**
	 * Value last passed to the test menu's listener; menu() resets it to 0.
	 */
	static int			fired;

	@BeforeClass
	public static void start()
	{
		Emu.setUp();
	}

	@Before
	public void home()
	{
		// Closes at most 9 screens, so a screen whose close never reaches the main list cannot
		// loop forever.
		for (int i = 0; i < 9 && ScreenInfo.getCurrentScreen() != GameClient.getInstance(); i++)
		{
			ScreenInfo.getCurrentScreen().close();
		}
	}

	/**
	 * Items a, b and c carry the values 1, 2 and 3, with a separator between a and b; the record
	 * number goes to Menu's constructor, -1 in most tests and 70 where key bindings are saved.
	 */
	static Menu menu(int record)
	{
		Menu menu = new Menu(record);
		menu.addItem("a", 1);
		menu.addSeparator();
		menu.addItem("b", 2);
		menu.addItem("c", 3);
		menu.setListener((m, value) -> fired = value);
		fired = 0;
		Launcher.setCurrent(menu);
		return menu;
	}

	@Test
	public void startShowsSessionsAndMainMenu() throws Exception
	{
		// Waits for the two start rows. After reset, the soft key label at index 1 is null, and
		// loading "13" sets it to "67"; it is read from a private array.
		Emu.waitFor(() -> GameClient.getInstance().getItemCount() == 2);
		Field keys = ScreenInfo.class.getDeclaredField("softKeys");
		keys.setAccessible(true);
		GameClient.getInstance().reset();
		assertNull(((String[]) keys.get(ScreenInfo.getInstance()))[1]);
		GameClient.getInstance().load("13");
		assertEquals("67", ((String[]) keys.get(ScreenInfo.getInstance()))[1]);
		// SOFT1 opens the main menu; three DOWN presses and FIRE open a submenu whose parent is
		// that menu, and popToRoot followed by close returns to the list.
		Emu.key(SOFT1);
		Widget main = ScreenInfo.getCurrentScreen();
		assertTrue(main instanceof Menu);
		Emu.key(DOWN);
		Emu.key(DOWN);
		Emu.key(DOWN);
		Emu.key(FIRE);
		assertTrue(ScreenInfo.getCurrentScreen() instanceof Menu && ScreenInfo.getCurrentScreen().parent == main);
		((Menu) ScreenInfo.getCurrentScreen()).popToRoot();
		main.close();
		assertEquals(GameClient.getInstance(), ScreenInfo.getCurrentScreen());
	}

	@Test
	public void menuKeysWrapSkipSeparatorsAndCancel()
	{
		Menu menu = menu(-1);
		// From a, DOWN skips the separator to b (2); UP twice goes to a and then wraps round to c
		// (3).
		Emu.key(DOWN);
		assertEquals(2, menu.getSelectedValue());
		Emu.key(UP);
		Emu.key(UP);
		assertEquals(3, menu.getSelectedValue());
		// '*' jumps to the first item (1) and '#' to the last, which FIRE then fires (3).
		Emu.key('*');
		assertEquals(1, menu.getSelectedValue());
		Emu.key('#');
		Emu.key(FIRE);
		assertEquals(3, fired);
		Menu other = menu(-1);
		// encodeState and applyState carry the selection, c, into a fresh menu.
		other.applyState(menu.encodeState());
		assertEquals(3, other.getSelectedValue());
		// With immediateFire set, '*' fires the first item without a FIRE press.
		other.immediateFire = true;
		Emu.key('*');
		assertEquals(1, fired);
		// LEFT closes the second menu and leaves the first one on top.
		Emu.key(LEFT);
		assertEquals(menu, ScreenInfo.getCurrentScreen());
	}

	@Test
	public void heldDigitBindsAndSavesThenPressFires()
	{
		Menu menu = menu(70);
		Emu.key(DOWN);
		// Holding '1' for 1900 ms on b binds the key and saves the value 2 in byte 1 of record 70;
		// a short press of '1' from a later fires b.
		Emu.display().keyPressed('1');
		Emu.sleep(1900);
		Emu.display().keyReleased('1');
		Emu.settle();
		assertEquals(2, Settings.loadRecord(70)[1]);
		Emu.key('*');
		Emu.key('1');
		assertEquals(2, fired);
		menu.close();
	}

	@Test
	public void pointerTapFiresAndOutsideCancels()
	{
		Menu menu = menu(-1);
		Emu.key(DOWN);
		// The tap is offset from the menu's cursor position, and the test expects it to fire c
		// (3); a tap at 0,0 closes the menu.
		Emu.tap(menu.cursorX - 10, menu.cursorY + 2);
		assertEquals(3, fired);
		Emu.tap(0, 0);
		assertEquals(GameClient.getInstance(), ScreenInfo.getCurrentScreen());
		// With option 176 at 5, setPointer(100, 40) puts cursorX at 114, 14 past the given x; the
		// option and pointer are then reset.
		Settings.setInt(176, 5);
		menu.setPointer(100, 40);
		Launcher.setCurrent(menu);
		assertEquals(100 + 14, menu.cursorX);
		Settings.setInt(176, 0);
		menu.setPointer(100, 40);
		menu.close();
	}

	@Test
	public void themeMenuPreviewsAndKeepsTheChoice() throws Exception
	{
		Method parse = Palette.class.getDeclaredMethod("parseThemeFile", String.class, Vector.class, Vector.class);
		parse.setAccessible(true);
		Vector<Object> names = new Vector<>(), themes = new Vector<>();
		// The theme text has a section [T] with values for entries 0 and 1; entry 1 of the first
		// parsed theme must be 0x222222.
		parse.invoke(null, "[T]\n0 0x111111# 2 red\n1 0x222222\n", names, themes);
		assertEquals(0x222222, ((int[]) themes.elementAt(0))[1]);
		Palette.showThemeMenu(-1, -1);
		// DOWN in the theme menu previews the next theme before anything is chosen, and FIRE saves
		// it as option 73 = 1. The pixel at 100,150 shows its colour once the main list is back.
		Emu.key(DOWN);
		assertEquals(0x101820, Palette.getActiveColors()[0]);
		Emu.key(FIRE);
		Settings.load();
		assertEquals(1, Settings.getInt(73));
		assertEquals(GameClient.getInstance(), ScreenInfo.getCurrentScreen());
		assertEquals(0x101820, Emu.pixel(100, 150));
		Palette.showThemeMenu(-1, -1);
		// UP and FIRE choose the first theme again, whose colour then fills the same pixel.
		Emu.key(UP);
		Emu.key(FIRE);
		assertEquals(0xFADFAD, Emu.pixel(100, 150));
	}

	@Test
	public void backgroundAndThemeImagesFollowTheOptions()
	{
		// Option 123 at 1 loads a background 176 wide. With option 220 holding both flags and
		// option 167 at 1, loadImages gives a background 220 high plus selection and cursor
		// images; with both options at 0 there is no background or cursor image.
		Settings.setInt(123, 1);
		Palette.loadBackground();
		assertEquals(176, Palette.getBackgroundImage().getWidth());
		Settings.setInt(220, 16777216L | 16384L);
		Settings.setInt(167, 1);
		Palette.loadImages();
		assertEquals(220, Palette.getBackgroundImage().getHeight());
		assertNotNull(Palette.getSelectionImage());
		assertNotNull(Palette.getCursorImage());
		Settings.setInt(123, 0);
		Settings.setInt(220, 0);
		Palette.loadImages();
		assertNull(Palette.getBackgroundImage());
		assertNull(Palette.getCursorImage());
	}

	@Test
	public void iconPaletteIsSavedAndShownOnItsEntry() throws Exception
	{
		Launcher.showMainMenu();
		Menu main = (Menu) ScreenInfo.getCurrentScreen();
		// Main menu item 5 opens the icon palette; DOWN and FIRE save option 93 = 3 and return to
		// the main menu. Its fifth entry's icon slot then has x = 16, read through private fields.
		FilesTest.fire(5);
		Emu.key(DOWN);
		Emu.key(FIRE);
		Settings.load();
		assertEquals(3, Settings.getInt(93));
		assertEquals(main, ScreenInfo.getCurrentScreen());
		Field items = Menu.class.getDeclaredField("items"), x = ImageSlot.class.getDeclaredField("x");
		items.setAccessible(true);
		x.setAccessible(true);
		assertEquals(16, x.getInt(((MenuItem) ((java.util.Vector<?>) items.get(main)).elementAt(4)).icon));
		main.close();
	}

	/**
	 * Reads the first int of record 6, the first saved toolbar button.
	 */
	static int firstButton() throws Exception
	{
		return new DataInputStream(new ByteArrayInputStream(Settings.loadRecord(6))).readInt();
	}

	@Test
	public void toolbarAddsRemovesAndClearsButtons() throws Exception
	{
		// With option 134 at 1, two FIRE presses in the toolbar menu add button 17 and keep the
		// menu on screen.
		Settings.setInt(134, 1);
		ToolbarMenu toolbar = new ToolbarMenu(null);
		Launcher.setCurrent(toolbar);
		Emu.key(FIRE);
		Emu.key(FIRE);
		assertEquals(toolbar, ScreenInfo.getCurrentScreen());
		assertEquals(17, firstButton());
		assertEquals(1, ToolbarMenu.getVisibleButtons().size());
		// '#' and FIRE remove it, leaving -1 in the record; the later sequence keeps -1 and
		// empties the visible buttons.
		Emu.key('#');
		Emu.key(FIRE);
		assertEquals(-1, firstButton());
		Emu.key(FIRE);
		Emu.key(FIRE);
		Emu.key(DOWN);
		Emu.key(FIRE);
		assertEquals(-1, firstButton());
		assertEquals(0, ToolbarMenu.getVisibleButtons().size());
		Settings.setInt(134, 0);
		toolbar.close();
	}
}
