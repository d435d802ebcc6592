/*
 * Wraps an LCDUI TextBox as an editing screen and routes its commands. The constructor builds the
 * box with an OK command, and addCommands adds the editing menu according to the input mode and
 * the settings. commandAction either edits the text in place, opens a template or media picker
 * whose result is later inserted at a saved caret, or dismisses the screen and forwards the
 * command to listener. getText converts the entered text according to setting 95.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;


public final class TextInputScreen extends BaseScreen implements CommandListener, SelectionListener {
	private Command loadCommand;
	private Command insertCommand;
	private Command sendCommand;
	private Command smileCommand;
	private Command smileAltCommand;
	private Command clearCommand;
	private Command encodeCommand;
	private Command decodeCommand;
	private Command okCommand;
	public TextBox textBox;
	/**
	 * When true, the OK command is also passed to listener after the screen is dismissed.
	 */
	private boolean notifyOnOk;
	public boolean readOnly;
	public CommandListener listener;
	/**
	 * Decides whether inserted templates get their placeholders filled; toggleTranslit flips it.
	 */
	private boolean transliterate;
	/**
	 * Caret position saved before a picker takes focus, and used when its selection comes back.
	 */
	private int caretPosition;

	public final void show() {
		if (Launcher.isLowMemory((byte) 0)) {
			// A garbage collection is requested before the screen switch when memory is low.
			System.gc();
		}

		Launcher.setCurrent(this);
	}

	public TextInputScreen(String text, int maxSize, boolean notifyOnOk, boolean transliterate) {
		this.notifyOnOk = false;

		try {
			// The box holds at most 4096 characters, and if creating it throws, a limit of 1024 is
			// tried; for example, a maxSize of 8000 asks for 4096 and then 1024.
			this.textBox = new TextBox(null, null, Math.min(4096, maxSize), applyFlags(0));
		} catch (Exception e) {
			this.textBox = new TextBox(null, null, Math.min(1024, maxSize), applyFlags(0));
		}

		// The argument decides whether text is looked up as a localization key for the title.
		this.setBoxTitle(transliterate ? Localization.getString(text) : text);
		this.notifyOnOk = notifyOnOk;
		// OK has type ITEM when setting 172 is on and the default command type otherwise, with
		// priority 10, the least important of the commands added here.
		this.okCommand = createCommand("p4", Settings.getBoolean(172) ? Command.ITEM : BaseScreen.defaultCommandType, 10);
		this.textBox.addCommand(this.okCommand);
		this.textBox.setCommandListener(this);
	}

	public final void toggleTranslit() {
		this.transliterate = !this.transliterate;
	}

	public TextInputScreen(String text) {
		this(text, 4096, false, true);
	}

	public TextInputScreen(String text, boolean notifyOnOk, boolean transliterate) {
		this(text, 4096, notifyOnOk, transliterate);
	}

	public TextInputScreen(String text, boolean transliterate) {
		this(text, 4096, true, transliterate);
	}

	public TextInputScreen(String text, int maxSize) {
		this(text, maxSize, false, true);
	}

	public final Command addBoxCommand(String title) {
		int type = Command.OK;
		// Box commands have type OK, or the default command type when setting 172 is on.
		if (Settings.getBoolean(172)) {
			type = BaseScreen.defaultCommandType;
		}

		Command command = createCommand(title, type, 1);
		this.textBox.addCommand(command);
		return command;
	}

	private static Command createCommand(String text, int commandType, int priority) {
		return new Command(Localization.getString(text), commandType, priority);
	}

	protected final void addCommands() {
		boolean isPhoneOrUrl = false;
		// Only the low 16 bits hold the input mode, so modifier flags above them are masked off
		// before comparing with PHONENUMBER and URL.
		int constraintsLow = this.textBox.getConstraints() & TextField.CONSTRAINT_MASK;
		if (constraintsLow == TextField.PHONENUMBER || constraintsLow == TextField.URL) {
			isPhoneOrUrl = true;
		}

		if (Media.isAvailable() && !isPhoneOrUrl) {
			this.loadCommand = createCommand("T5", Command.ITEM, 2);
			this.textBox.addCommand(this.loadCommand);
		}

		// Template insertion is offered only for editable input that is no phone number or URL.
		if (!isPhoneOrUrl && !this.readOnly) {
			this.insertCommand = createCommand("28", Command.ITEM, 3);
			this.textBox.addCommand(this.insertCommand);
		}

		this.sendCommand = createCommand("82", Command.ITEM, 4);
		this.textBox.addCommand(this.sendCommand);
		this.smileCommand = createCommand("M6", Command.ITEM, 5);
		this.textBox.addCommand(this.smileCommand);
		this.smileAltCommand = createCommand("Y6", Command.ITEM, 6);
		this.textBox.addCommand(this.smileAltCommand);
		this.clearCommand = createCommand("v4", Command.ITEM, 7);
		this.textBox.addCommand(this.clearCommand);
		// Encode and decode are offered only when setting 95 is 1.
		if (!isPhoneOrUrl && Settings.getInt(95) == 1) {
			this.encodeCommand = createCommand("u8", Command.ITEM, 8);
			this.textBox.addCommand(this.encodeCommand);
			this.decodeCommand = createCommand("v8", Command.ITEM, 9);
			this.textBox.addCommand(this.decodeCommand);
		}

	}

	public final void display() {
		Launcher.setCurrent(this.textBox);
	}

	public final void commandAction(Command command, Displayable displayable) {
		Launcher.updateActivity(false);
		if (command == this.okCommand) {
			this.dismiss();
			if (this.notifyOnOk) {
				this.listener.commandAction(command, null);
			}
			return;
		} else if (command == this.clearCommand) {
			this.setText(null);
			return;
		} else if (command == this.smileCommand || command == this.smileAltCommand) {
			// The two commands read different clipboard entries, chosen by whether the alternate
			// command was used, and insert at the current caret.
			String smile = Clipboard.getText(command == this.smileAltCommand);
			this.insertText(smile, this.textBox.getCaretPosition());
			return;
		} else if (command == this.encodeCommand) {
			// Encode applies detransliterate and decode applies transliterate to the visible text,
			// replacing it in place.
			this.textBox.setString(TextCodec.detransliterate(this.textBox.getString()));
			return;
		} else if (command == this.decodeCommand) {
			this.textBox.setString(TextCodec.transliterate(this.textBox.getString()));
			return;
		} else if (command == this.insertCommand) {
			// The caret is saved because Templates.select moves focus away; the chosen template is
			// inserted at this position when its select command comes back.
			this.caretPosition = this.textBox.getCaretPosition();
			Templates.select(this);
			return;
		} else if (command == this.sendCommand) {
			Clipboard.setText(this.textBox.getTitle(), this.getText());
			return;
		} else if (Templates.isSelectCommand(command)) {
			// When transliterate is on, the template is filled by ByteUtils.format with two fields
			// plus the current session's name and login, which become empty strings when no
			// session is current.
			String selectedText = Templates.getSelected();
			if (selectedText != null && selectedText.length() > 0) {
					Session currSession = SessionManager.getCurrent();
					this.insertText(transliterate ? 
						ByteUtils.format(new String[] { 
							ByteUtils.field(1), ByteUtils.field(2), 
							currSession != null ? currSession.getName() : "", 
							currSession != null ? currSession.getAccount().getLogin() : "" }, selectedText) : selectedText, 
							caretPosition);
			}
			return;
		} else if (command == this.loadCommand) {
			this.caretPosition = this.textBox.getCaretPosition();
			Media.pick(this);
			return;
		} else {
			// Any other command, such as one added by addBoxCommand, dismisses the screen and goes
			// to listener.
			this.dismiss();
			this.listener.commandAction(command, null);
		}
	}

	public final void insertSelection(Widget caller) {
		if (caller instanceof SelectionList) {
			String msg = this.textBox.getString();
			// Spaces are added around the selection: with "hi" in the box and "ok" selected, " ok
			// " is inserted at the saved caret.
			this.insertText(
				(msg.endsWith(" ") ? "" : " ") + ((SelectionList) caller).getSelectedText() + " ",
				this.caretPosition);
			// Only SelectionList callers are handled, and each is closed after its text is
			// inserted.
			caller.close();
		}

	}

	public final boolean isOkCommand(Command command) {
		return this.okCommand == command;
	}

	public final String getText() {
		String string = this.textBox.getString();
		// Setting 95 chooses the conversion of the returned text: 1 detransliterates, 2
		// transliterates, and any other value returns it unchanged.
		switch (Settings.getInt(95)) {
		case 1:
			return TextCodec.detransliterate(string);
		case 2:
			return TextCodec.transliterate(string);
		default:
			return string;
		}
	}

	private void insertText(String insertText, int position) {
		// Null or empty text is ignored.
		if (insertText != null && insertText.length() > 0) {
			try {
				this.textBox.insert(insertText, position);
			} catch (Exception e) {
				// rebuild the whole string when insert fails, cut to the box size
				String oldString = this.textBox.getString();
				// A box of size 10 holding "abcdefgh" with "xyz" inserted at 2 becomes
				// "abxyzcdefgh", which setText cuts to "abxyzcdefg".
				this.setText(oldString.substring(0, position) + insertText + oldString.substring(position));
			}
		}

	}

	public final void setBoxTitle(String title) {
		// Flag 4096 of setting 220 hides the title.
		if (Settings.hasFlag(220, 4096L)) {
			this.textBox.setTitle(null);
		} else {
			this.textBox.setTitle(title);
		}

	}

	public static final int applyFlags(int constraints) {
		int value = constraints;
		// Sentence capitals are added only when setting 169 is on and the input mode is ANY (0);
		// NUMERIC, EMAIL and the other modes keep their flags as given.
		if (Settings.getBoolean(169) && (constraints & TextField.CONSTRAINT_MASK) == 0) {
			value |= TextField.INITIAL_CAPS_SENTENCE;
		}

		return value;
	}

	public final void setText(String text) {
		if (text == null) {
			try {
				// If the box rejects null, the stored empty text is used instead.
				this.textBox.setString(null);
			} catch (Exception e) {
				this.textBox.setString(Settings.emptyText);
			}

		} else {
			int maxSize = this.textBox.getMaxSize();
			// Longer text is cut to the box's maximum, because setString throws for text over that
			// size.
			if (text.length() > maxSize) {
				text = text.substring(0, maxSize);
			}

			this.textBox.setString(text);
		}
	}
}
