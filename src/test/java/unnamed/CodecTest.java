/*
 * Checks TextCodec's round trips, byte layouts, size strings, Russian-aware case handling and
 * transliteration under options 133 and 153, and the reminder password form. Transliteration
 * tables are swapped by reflection for one parsed from a small text, then restored in a finally
 * block. The password test sets a password in the main menu's options form and then opens the
 * reminder form twice, with a wrong and a right entry. The @After method resets both options and
 * the password, so each test starts from the defaults whatever it changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TextCodec's rules under the options, and the password check with the password set in the main
 * menu's options form.
 */
public class CodecTest
{
	@BeforeClass
	public static void start()
	{
		Emu.setUp();
	}

	@After
	public void options()
	{
		Settings.setInt(133, 0);
		Settings.setInt(153, 0);
		Settings.setString(51, "");
	}

	/**
	 * Decodes the whole array, with the mode passed as one byte.
	 */
	static String decode(byte[] data, int mode)
	{
		return TextCodec.decodeText(data, 0, data.length, (byte) mode);
	}

	@Test
	public void encodingsFollowTheOptions()
	{
		String text = "Привет, мир";
		// With the default options the text survives an encode and decode; a lone 0xC0 byte under
		// mode 1 decodes to an empty string.
		assertEquals(text, TextCodec.decodeBytes(TextCodec.encodeDefault(text)));
		assertEquals("", decode(new byte[] { (byte) 0xC0 }, 1));
		// With option 133 at 1, encodeDefault writes one byte per letter, giving 4 bytes for
		// "Ёжик", and mode 0 reads them back to the same text.
		Settings.setInt(133, 1);
		byte[] cp1251 = TextCodec.encodeDefault("Ёжик");
		assertEquals("a8e6e8ea", TextCodec.toHex(cp1251));
		assertEquals("Ёжик", decode(cp1251, 0));
		// With option 153 at 1, "hi" encodes to 4 UTF-16 bytes that decodeRange reads back, and
		// mode 0 stops at the trailing zero bytes of "ab\0\0".
		Settings.setInt(153, 1);
		assertEquals("hi", TextCodec.decodeRange(TextCodec.encodeUtf16("hi"), 0, 4));
		assertEquals("ab", decode(new byte[] { 'a', 'b', 0, 0 }, 0));
		Settings.setInt(153, 0);
		// Only the leading "a" is checked, not how the four-byte UTF-8 sequence after it is
		// decoded.
		assertTrue(TextCodec.decodeBytes(new byte[] { 'a', (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80 }).startsWith("a"));
	}

	@Test(timeout = 20000)
	public void sizesCaseAndTransliteration() throws Exception
	{
		// 1023 stays in the first unit, while 1536 (1.5 times 1024) shows as 2 in the next, so the
		// value is rounded rather than truncated.
		assertEquals("1023A", TextCodec.formatSize(1023, false));
		assertEquals("2B", TextCodec.formatSize(1536, false));
		// Case folding covers Cyrillic, including Ё; a shorter string that is a prefix of the
		// other sorts first; Щ becomes the three letters "SCH"; toCrLf leaves an existing CRLF as
		// it is.
		assertTrue(TextCodec.equalsIgnoreCase("ЁЖ Ab", "ёж aB"));
		assertTrue(TextCodec.compareIgnoreCase("ab", "AbC") < 0);
		assertEquals("ЁЖ", TextCodec.toUpperCaseRu("ёж"));
		assertEquals("privet SCHuka", TextCodec.transliterate("привет Щука"));
		assertEquals("щука", TextCodec.detransliterate("schuka"));
		assertEquals("a\r\nb", TextCodec.toCrLf("a\r\nb"));
		// parseSections is private. The sample has a transliterate section with a comment after
		// ';' and an empty detransliterate section, so "qw" maps to "kv" one way and is left
		// unchanged the other way.
		Method parse = TextCodec.class.getDeclaredMethod("parseSections", String.class, Vector.class);
		parse.setAccessible(true);
		Vector<Object> sections = new Vector<>();
		parse.invoke(null, "[transliterate]\nq=k ; note\nw=v\n[detransliterate]\n", sections);
		Field tables = TextCodec.class.getDeclaredField("tables");
		tables.setAccessible(true);
		Object shipped = tables.get(null);
		tables.set(null, sections.toArray(new TextCodec[0]));
		try
		{
			assertEquals("kv", TextCodec.transliterate("qw"));
			assertEquals("qw", TextCodec.detransliterate("qw"));
		}
		finally
		{
			// The original tables are put back even when an assertion fails, so later tests use
			// them.
			tables.set(null, shipped);
		}
	}

	static OptionsForm passwordForm(String entered)
	{
		// Opens the reminder form, types the entry into its item 1 and presses OK, then waits
		// until the form has left the screen.
		ReminderForm.show(null);
		Emu.waitFor(() -> Emu.shown() instanceof OptionsForm);
		OptionsForm form = (OptionsForm) Emu.shown();
		((TextField) form.getItem(1)).setString(entered);
		Emu.display().commandAction(form.okCommand, form);
		Emu.waitFor(() -> !(Emu.shown() instanceof OptionsForm));
		return form;
	}

	@Test
	public void passwordFormCountsTriesAndConfirmsTheMatch()
	{
		// Main menu item 13 opens the options form, where item 51 sets the password "Secret" and
		// choice 134 is set to its first entry; OK returns to the main list with toolbar buttons
		// present.
		Launcher.showMainMenu();
		FilesTest.fire(13);
		OptionsForm options = FilesTest.form();
		((TextField) options.getItem(51)).setString("Secret");
		((ChoiceGroup) options.getItem(134)).setSelectedIndex(0, true);
		FilesTest.ok(options);
		assertEquals(GameClient.getInstance(), ScreenInfo.getCurrentScreen());
		assertNotNull(ToolbarMenu.getVisibleButtons());
		// "secret" differs only in case and is not accepted, so the check is case-sensitive.
		passwordForm("secret");
		assertFalse(ReminderForm.isConfirmed());
		OptionsForm second = passwordForm("Secret");
		// The second form's first item reads "44 (1)" after the one failed try, and the exact
		// match is confirmed.
		assertEquals("44 (1)", ((javax.microedition.lcdui.StringItem) second.get(0)).getText());
		assertTrue(ReminderForm.isConfirmed());
		// With the password cleared and saved, the form confirms at once without being shown.
		Settings.setString(51, "");
		Settings.setInt(134, 0);
		Settings.save();
		ReminderForm.show(null);
		assertTrue(ReminderForm.isConfirmed());
	}
}
