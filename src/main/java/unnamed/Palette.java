/*
 * Holds the active colour table that screens read, plus the background, selection and cursor
 * images. The static block builds the theme list from the built-in default and the themes parsed
 * from /th.txt, copies the stored theme into activeColors, then drops the list. showThemeMenu
 * rebuilds the list so the themes can be shown, and onMenuAction previews or saves the pick.
 * loadImages reloads the images according to the settings.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Palette implements MenuListener
{
	private static final int MENU_CANCEL = -999;
	
	private static Menu themeMenu;
	private static Palette instance;
	
	private static Image backgroundImage, selectionImage, cursorImage;

	/**
	 * loadThemes overwrites slot 39 with the contrast of slot 2; each parsed theme starts from a
	 * copy of this table.
	 */
	private static final int[] defaultColors =
	{
		0xFADFAD, 0x664400, 0xF57C03,
		0x000000, 0xC46405, 0xFF0000,
		0x664400, 0x808080, 0x664400,
		0xCC5511, 0x666666, 0x808080,
		0x865C03, 0x000000, 
		
		0xE0E0E0, 0xD33D09, 0xCCCC00,
		
		0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
		
		0x000000, 0xFFFFFF, 0x000000,
		
		0xC00000, 0xFF0000, 0xFF0000,
		
		0xC00000, 0x664400, 0x721F02,
		
		0xFADFAD, 0x000000,
		
		0x000000, 0xF57C03,
		
		0x865C03,
		
		0x000000, 0x721F02,
		
		0xC0C0C0, 0xA96605, 0xFFFF00,
		0x000000
	};
	/**
	 * getActiveColors hands out this array itself, and selectTheme copies into it in place, so
	 * holders see theme changes.
	 */
	private static int[] activeColors = new int[defaultColors.length];
	
	/**
	 * Filled only between loadThemes and clearThemeData; null otherwise.
	 */
	private static int[][] themeColors;
	private static String[] themeNames;
	private static int themeCount;

	static
	{
		// Themes must load before selectTheme reads them; clearing afterwards frees the lists
		// until the menu needs them.
		loadThemes();
		selectTheme(Settings.getInt(73), false);
		clearThemeData();
	}
	
	private Palette() {}
	
	public static final void applyFromMenu(Menu menu)
	{
		if (menu != null)
		{
			// Opens the theme menu at the given menu's cursor, or at -1, -1 when there is no menu.
			showThemeMenu(menu.cursorX, menu.cursorY);
		}
		else
		{
			showThemeMenu(-1, -1);
		}
	}
	public static final void showThemeMenu(int x, int y)
	{
		if (instance == null)
		{
			instance = new Palette();
		}
		
		loadThemes();
		themeMenu = new Menu(41);
		themeMenu.beginUpdate();
		try
		{
			themeMenu.clear();
			// With only the default theme, the menu gets no entries and no listener.
			if (themeNames.length > 1)
			{
				for (int i = 0; i < themeNames.length; i++)
				{
					themeMenu.appendItem(themeNames[i], null, i);
				}
				themeMenu.selectValue(Settings.getInt(73));
				themeMenu.immediateFire = true;
				themeMenu.setListener(instance);
			}
		}
		finally
		{
			themeMenu.endUpdate();
		}
		themeMenu.setPointer(x, y);
		themeMenu.display();
	}
	
	public static final void loadImages()
	{
		// Flag 16384 of setting 220 gates both the selection and the cursor image; the selection
		// image also needs setting 167.
		boolean drawGraphics = Settings.hasFlag(220, 16384L);
		selectionImage = (Settings.getBoolean(167)
			&& drawGraphics)
				? ImageStrip.loadImage("/sb.png") : null;
		cursorImage = drawGraphics ? ImageStrip.loadImage("/c.png") : null;
					
		loadBackground();
		
		System.gc();
	}
	public static final Image getBackgroundImage()
	{
		return backgroundImage;
	}
	public static final Image getSelectionImage()
	{
		return selectionImage;
	}
	public static final Image getCursorImage()
	{
		return cursorImage;
	}
	
	private static void setBackgroundImage(Image image)
	{
		// With flag 16777216 of setting 220 set, the image is scaled to the canvas size.
		if (image != null && Settings.hasFlag(220, 16777216L))
		{
			image = ByteUtils.scaleImage(image,
				((Canvas) ScreenInfo.getCanvas()).getWidth(),
				((Canvas) ScreenInfo.getCanvas()).getHeight(),
				false);
		}
		backgroundImage = image;
	}
	private static void clearThemeData()
	{
		themeColors = null;
		themeNames = null;
	}

	public static final void loadBackground()
	{
		// Setting 123 picks no background (0), the bundled /b.png (1) or the file named by setting
		// 52 (2). Failures and an empty name leave no background, and other values keep the
		// current image.
		switch (Settings.getInt(123))
		{
		case 0:
			setBackgroundImage(null);
			break;
		case 1:
			try
			{
				setBackgroundImage(ImageStrip.loadImage("/b.png"));
			}
			catch (Exception ex)
			{
				setBackgroundImage(null);
			}
			break;
		case 2:
			try
			{
				String fileName = Settings.getString(52);
				if (fileName == null || fileName.length() <= 0)
				{
					setBackgroundImage(null);
					break;
				}
				FileConnection fc = new FileConnection();
				try
				{
					fc.setSize(fileName, 0);
					InputStream in = fc.openInputStream();
					setBackgroundImage(Image.createImage(in));
				}
				finally
				{
					fc.close();
				}
			}
			catch (Exception ex)
			{
				setBackgroundImage(null);
			}
			break;
		}
	}

	/**
	 * Character state machine over theme text. "[name]" starts a theme from a copy of the
	 * defaults, '#' or ';' skips to the end of the line, and a decimal index followed by a value
	 * starting with '0' sets that slot in hex. Example: in "[Dark]\n3 0x1A2B3C\n" the space ends
	 * index 3, '0' moves on to the value, 'x' is skipped, and the newline stores 0x1A2B3C in slot
	 * 3.
	 */
	private static final void parseThemeFile(String data, Vector names, Vector themes)
	{
		final int STATE_AWAIT = 0;
		final int STATE_NAME = 1;
		final int STATE_COMMENT = 6;
		final int STATE_INDEX = 2;
		final int STATE_INDEX_PRE = 3;
		final int STATE_INT_PRE = 4;
		final int STATE_INT = 5;
		
		int colorIdx = 0;
		int state = STATE_AWAIT;
		char c;
		int offset = 0;
		String themeName = null;
		
		int[] colors = null;
		
		for (int i = 0; i < data.length(); i++)
		{
			c = data.charAt(i);
			switch (state)
			{
			case STATE_NAME:
				if (c == ']')
				{
					themeName = data.substring(offset, i).trim();
					if (themeName.length() == 0)
					{
						themeName = null;
					}
					state = STATE_AWAIT;
					offset = i + 1;
				}
				break;
			case STATE_AWAIT:
				if (c == '[')
				{
					// The previous theme is committed only when the next one starts or at the end;
					// a blank name drops it.
					if (themeName != null)
					{
						names.addElement(themeName);
						themes.addElement(colors);
					}
					offset = i + 1;
					colors = new int[defaultColors.length];
					System.arraycopy(defaultColors, 0, colors, 0, colors.length);
					
					state = STATE_NAME;
					continue;
				}
				if (c == '#' || c == ';')
				{
					state = STATE_COMMENT;
					continue;
				}
				if (c >= '0' && c <= '9')
				{
					offset = i;
					state = STATE_INDEX;
					continue;
				}
				break;
			case STATE_INDEX:
				if (c >= '0' && c <= '9')
				{
					break;
				}
				// The first non-digit ends the index and is itself consumed.
				colorIdx = Integer.parseInt(data.substring(offset, i).trim());
				state = STATE_INDEX_PRE;
				break;
			case STATE_INDEX_PRE:
				if (c == '0')
				{
					state = STATE_INT_PRE;
				}
				break;
			case STATE_COMMENT:
				if (c == '\n')
				{
					state = STATE_AWAIT;
				}
				break;
			case STATE_INT_PRE:
				c = Character.toUpperCase(c);
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F'))
				{
					offset = i;
					state = STATE_INT;
				}
				break;
			case STATE_INT:
				c = Character.toUpperCase(c);
				// A value is stored only at its first non-hex character, which is why loadThemes
				// appends a newline.
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F'))
				{
					break;
				}
				// Indexes past the table are ignored; setting slot 2 also recomputes the contrast
				// slot 39.
				if (colorIdx < colors.length)
				{
					colors[colorIdx] = Integer.parseInt(data.substring(offset, i).trim(), 16);
					if (colorIdx == 2)
					{
						colors[39] = computeContrastColor(colors[2]);
					}
				}
				// A comment mark right after the value still starts a comment.
				state = (c == '#' || c == ';') ? STATE_COMMENT : STATE_AWAIT;
				break;
			}
		}
		
		if (themeName != null)
		{
			names.addElement(themeName);
			themes.addElement(colors);
		}
	}
	
	private static final void loadThemes()
	{
		Vector names = new Vector(), themes = new Vector();

		// The default theme is always index 0, so a stored index of 0 still works with a missing
		// or broken theme file.
		names.addElement("wJimm (default)");
		defaultColors[39] = computeContrastColor(defaultColors[2]);
		themes.addElement(defaultColors);

		try
		{
			// NUL and CR are stripped and a newline is appended so the last value is terminated.
			// Any read or parse error leaves just the default theme.
			parseThemeFile(
				TextCodec.removeNulAndCr(
					TextCodec.readTextResource("/th.txt").trim() + '\n'
				),
				names, themes);
		}
		catch (Exception ex)
		{
		}

		themeColors = new int[themes.size()][];
		themes.copyInto(themeColors);
		themeNames = new String[names.size()];
		names.copyInto(themeNames);
		themeCount = themeNames.length;
	}

	public static final int[] getActiveColors()
	{
		return activeColors;
	}
	
	/**
	 * Returns slot 39 of the active table, the contrast computed from slot 2 when themes load.
	 */
	public static final int getContrastColor(int originalColor)
	{
		return activeColors[39];
	}

	public static final int getThemeCount()
	{
		return themeCount;
	}
	
	/**
	 * Averages the three channels. An average below 60 is brightened by the gap to 60, one above
	 * 195 is darkened by the excess over 195, and otherwise the colour is brightened by 50 under
	 * 128 and darkened by 50 from 128 up. Example: 0xF57C03 averages (245+124+3)/3 = 124, so it
	 * brightens by 50.
	 */
	private static int computeContrastColor(int color)
	{
		final int SHIFT = 50;

		int change = 0;
		int avg = ((color & 0xFF) + ((color >> 8) & 0xFF) + (color >> 16 & 0xFF)) / 3;
		if (avg < 60)
		{
			change = 60 - avg;
		}
		else if (avg > 0xFF - 60)
		{
			change = -(avg - (0xFF - 60));
		}
		else
		{
			change = avg < 0x80 ? SHIFT : -SHIFT;
		}
		return Widget.adjustBrightness(color, change);
	}
	
	private static void selectTheme(int index, boolean save)
	{
		// An index beyond the list falls back to the default theme.
		if (index >= themeNames.length)
		{
			index = 0;
		}
		System.arraycopy(themeColors[index], 0, activeColors, 0, activeColors.length);
		// Saving stores the index in setting 73, writes the settings and frees the theme lists,
		// which showThemeMenu reloads next time.
		if (save)
		{
			Settings.setInt(73, index);
			Settings.save();
			clearThemeData();
		}
	}

	/**
	 * MENU_CANCEL reapplies and saves the stored theme. Otherwise the pick is only previewed while
	 * the menu fires on select, and saved, with the menu closed, when it does not.
	 */
	public final void onMenuAction(Menu menu, int value)
	{
		if (value == MENU_CANCEL)
		{
			int theme = Settings.getInt(73);
			selectTheme(theme, true);
		}
		else
		{
			selectTheme(menu.getSelectedValue(), !menu.fireOnSelect);
		}
		if (!menu.fireOnSelect)
		{
			menu.close();
			themeMenu = null;
		}
	}
}
