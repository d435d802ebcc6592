package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It starts the canvas, the options, the images and the main screen (GameClient's
 * list of sessions), whose left soft key opens the main menu leading to every screen. It also
 * switches screens: a Widget goes onto the canvas, an lcdui Displayable to the Display.
 */
public final class Launcher extends MIDlet implements MenuListener, CommandListener, MessageListener, ItemListener
{
	private static final String[]	pages		= { null, "http://updates.example" };

	private static Launcher			instance;
	private static Object			current;
	private static Account			account;
	static Widget					mainScreen;
	private static long				lastActivity;

	private TextInputScreen			editor;
	private TextInputScreen			idInput;
	private OptionsForm				options;
	private boolean					pickBackground;

	protected void startApp()
	{
		// startApp runs again when the MIDlet resumes from a pause; setup happens only on the
		// first call.
		if (instance != null)
		{
			return;
		}
		instance = this;
		ScreenInfo.getInstance();
		Settings.load();
		Palette.loadImages();
		mainScreen = GameClient.getInstance();
		CommandQueue.requestLoad("13");
		// null stands for the main screen.
		setCurrent(null);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		CommandQueue.stop();
	}

	public static Object getCurrent()
	{
		// While the canvas is shown, this reports the Widget on it rather than the canvas itself.
		return current != null && current == ScreenInfo.getCanvas() ? ScreenInfo.getCurrentScreen() : current;
	}

	/**
	 * null stands for the main screen. A BaseScreen gets its commands once and comes back to the
	 * screen it was opened over.
	 */
	public static void setCurrent(Object screen)
	{
		if (screen == null)
		{
			screen = GameClient.getInstance();
		}
		if (screen instanceof BaseScreen)
		{
			BaseScreen base = (BaseScreen) screen;
			Object before = getCurrent();
			// A parent is recorded only once, only from a Widget, never for the main screen and
			// never for a screen already shown, so reopening keeps the first way back.
			if (base.parent == null && before instanceof Widget && base != mainScreen && !base.isShown())
			{
				base.parent = (Widget) before;
			}
			// Commands are added on the first display only, so reopening a screen never adds them
			// twice.
			if (!base.commandsAdded)
			{
				base.commandsAdded = true;
				base.addCommands();
			}
			base.display();
		}
		else if (screen instanceof Widget)
		{
			((Widget) screen).display();
		}
		else
		{
			// Only a Displayable is recorded here.
			current = screen;
			// Before startApp there is no Display to show it on.
			if (instance != null)
			{
				Display.getDisplay(instance).setCurrent((Displayable) screen);
			}
		}
	}

	public static Account getAccount()
	{
		if (account == null)
		{
			// Created on first use and kept for the rest of the run.
			account = new Account();
		}
		return account;
	}

	/**
	 * Whether less than a tenth of the heap is free; each level above 0 halves that share.
	 */
	public static boolean isLowMemory(byte level)
	{
		Runtime runtime = Runtime.getRuntime();
		// >> binds tighter than <: with 2000000 total, level 0 needs under 200000 free and level 1
		// under 100000.
		return runtime.freeMemory() < (runtime.totalMemory() / 10) >> level;
	}

	public static void updateActivity(boolean automatic)
	{
		// Only actions the user made reset the activity time.
		if (!automatic)
		{
			lastActivity = System.currentTimeMillis();
		}
	}

	/**
	 * Opens page 1, the update page named in the update alert, in the phone's browser.
	 */
	public static void open(int page)
	{
		try
		{
			instance.platformRequest(pages[page]);
		}
		catch (Exception e)
		{
			// When the platform cannot open the address, the popup shows it instead.
			PopupMessage.show("E3", pages[page]);
		}
	}

	public static void showMainMenu()
	{
		Menu menu = new Menu(40);
		menu.addItem("Files", 1);
		menu.addItem("Resource store", 2);
		menu.addItem("Background file", 3);
		// The "..." marks the items that open a further menu.
		menu.appendItem(Localization.translateWithArg("Themes", 1), null, 4);
		menu.appendItem(Localization.translateWithArg("Icon palette", 1), PaletteMenu.getIconForSetting(), 5);
		menu.appendItem(Localization.translateWithArg("Toolbar", 1), null, 6);
		menu.addItem("Options", 13);
		menu.addSeparator();
		menu.addItem("Message editor", 7);
		menu.addItem("Password check", 8);
		menu.addSeparator();
		menu.addItem("Own short info", 9);
		menu.addItem("Remove me from a list", 10);
		menu.addItem("Item list", 11);
		menu.addSeparator();
		menu.addItem("Exit", 12);
		menu.setLayoutMode(Settings.getLayoutMode());
		menu.setListener(instance);
		menu.display();
	}

	public void onMenuAction(Menu menu, int value)
	{
		// Items 4 to 6 open menus over this one, so it stays; every other value returns the menus
		// to the root first.
		if (value < 4 || value > 6)
		{
			menu.popToRoot();
		}
		switch (value)
		{
			case 1:
			case 2:
			case 3:
				// Kept for onFilePicked: only a pick started from item 3 changes the background.
				pickBackground = value == 3;
				FileBrowserScreen.listener = this;
				FileBrowserScreen.open(false, null);
				FileBrowserScreen.show(value == 2);
				return;
			case 4:
				Palette.applyFromMenu(menu);
				return;
			case 5:
				new PaletteMenu().display();
				return;
			case 6:
				new ToolbarMenu(menu).display();
				return;
			case 7:
				editor = new TextInputScreen("Message", 4096, true, false);
				editor.listener = this;
				editor.show();
				return;
			case 8:
				ReminderForm.show(null);
				return;
			case 9:
				getAccount().runTask(new ReplyWaiter(), "Own short info", true);
				return;
			case 10:
				idInput = new TextInputScreen("Contact id", 16, true, false);
				idInput.listener = this;
				idInput.show();
				return;
			case 11:
				ItemList list = new ItemList(getAccount(), false);
				list.setListener(this);
				// The tags are the comma-separated ids stored in option 13.
				list.load(ByteUtils.split(Settings.getString(13), ','));
				return;
			case 12:
				// The platform does not call destroyApp when the MIDlet calls notifyDestroyed
				// itself, so the queue is stopped here first.
				destroyApp(true);
				notifyDestroyed();
				return;
			case 13:
				showOptions();
				return;
		}
	}

	/**
	 * The options that no other screen sets: the password (51), transliteration (95), the
	 * background (123), the menu layout (176), the toolbar row (134) and scaled backgrounds (a bit
	 * of 220). The field ids are the option numbers.
	 */
	private void showOptions()
	{
		options = new OptionsForm("Options", "z6", "p4", this);
		options.addTextField(51, "Password", Settings.getString(51), 12, TextField.PASSWORD, false);
		addChoices(95, "Transliteration", new String[] { "Off", "Detransliterate", "Transliterate" });
		addChoices(123, "Background", new String[] { "None", "Built-in", "File" });
		addChoices(176, "Menu layout", new String[] { "Centred", "Top left", "Bottom left", "Top right", "Bottom right" });
		options.addChoiceGroup(134, "Show", Choice.MULTIPLE);
		options.addChoice(134, "Toolbar row", Settings.getBoolean(134));
		// 16777216 is 1 << 24, the single bit of option 220 this check box controls.
		options.addChoice(134, "Scaled background", Settings.hasFlag(220, 16777216L));
		options.open(null);
	}

	private void addChoices(int option, String label, String[] names)
	{
		options.addChoiceGroup(option, label, Choice.EXCLUSIVE);
		for (int i = 0; i < names.length; i++)
		{
			// The stored index preselects its row.
			options.addChoice(option, names[i], Settings.getInt(option) == i);
		}
	}

	private int getChoice(int option)
	{
		// Option numbers double as field ids, so the same number reads the answer back.
		return ((ChoiceGroup) options.getItem(option)).getSelectedIndex();
	}

	/**
	 * The OK of the message editor and of the contact id box, and the commands of the options
	 * form: OK stores and applies the options; both go back to the screen beneath.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (options != null && displayable == options)
		{
			if (command == options.okCommand)
			{
				Settings.setString(51, options.getText(51));
				Settings.setInt(95, getChoice(95));
				Settings.setInt(123, getChoice(123));
				Settings.setInt(176, getChoice(176));
				ChoiceGroup checks = (ChoiceGroup) options.getItem(134);
				// Row 0 of the check group is the toolbar row, row 1 the scaled background.
				Settings.setInt(134, checks.isSelected(0) ? 1 : 0);
				// Only bit 24 of option 220 changes; all its other bits are kept.
				Settings.setInt(220, checks.isSelected(1) ? Settings.getInt(220) | 16777216 : Settings.getInt(220) & ~16777216);
				Settings.save();
				GameClient.refreshImages();
			}
			options.hide();
			// Cleared so that a later command is not taken for this closed form.
			options = null;
		}
		else if (idInput != null && idInput.isOkCommand(command))
		{
			getAccount().runTask(new PathMessage(idInput.getText()), "Remove me", true);
			// The id box serves one OK; the message editor stays set and shows its text on every
			// OK.
			idInput = null;
		}
		else if (editor != null && editor.isOkCommand(command))
		{
			PopupMessage.show("Message", editor.getText());
		}
	}

	public void onFilePicked(String path)
	{
		if (pickBackground)
		{
			// Option 52 holds the file, and 123 = 2 selects "File" in the Background choice.
			Settings.setString(52, path);
			Settings.setInt(123, 2);
			Settings.save();
			Palette.loadBackground();
		}
		PopupMessage.show("Picked", path);
	}

	public void onFolderPicked(String path)
	{
		PopupMessage.show("Picked", path);
	}

	/**
	 * A row of the item list opens that contact's chat, as FIRE on a row of the main screen does.
	 */
	public void onItemSelected(ItemList list, ListItem item)
	{
		// The row's name holds the tag it was loaded for.
		GameClient.getInstance().open(item.name);
	}
}
