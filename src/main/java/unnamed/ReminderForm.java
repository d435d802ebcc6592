/*
 * Asks for the password stored in setting 51 and records the result in the static confirmed flag,
 * which callers read through isConfirmed. show skips the form and confirms at once when no
 * password is set; otherwise commandAction compares the entry and counts failures in attempts.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class ReminderForm implements CommandListener {
	private OptionsForm form;
	/**
	 * Shared by all instances; each new form resets it to false.
	 */
	private static boolean confirmed = false;
	/**
	 * Failed entries since the last success; the count is kept across forms and shown in the
	 * caption after the first failure.
	 */
	private static int attempts = 0;
	
	public ReminderForm() {
		confirmed = false;
		this.form = new OptionsForm(Localization.getString("Y3"), "z6", "p4", this);
		this.form.setCaption(Localization.getString("44") + (attempts > 0 ? " (" + attempts + ")" : ""));
		// The entry is masked and limited to 12 characters.
		this.form.addTextField(1, "", "", 12, TextField.PASSWORD, false);
	}
	
	public static boolean isConfirmed() {
		return confirmed;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		// Any command other than OK leaves confirmed false.
		confirmed = false;
		if (command == this.form.okCommand) {
			String systemPassword = Settings.getString(51);
			String enteredPassword = this.form.getText(1);
			// compareTo returns 0 only for identical strings, so the match is exact and
			// case-sensitive.
			if (systemPassword.compareTo(enteredPassword) == 0) {
				confirmed = true;
				attempts = 0;
			} else {
				attempts++;
			}
		}
			
		// The form is hidden and released in every case, so each prompt needs a new ReminderForm.
		this.form.hide();
		this.form = null;
	}
	
	public static final boolean isEnabled(int prefsFlag) {
		return Settings.getString(51).length() > 0 && Settings.getBoolean(prefsFlag);
	}
	
	public static final void show(Object msg) {
		if (Settings.getString(51).length() > 0) {
			new ReminderForm().form.open(msg);
		} else {
			confirmed = true;
		}
	}
}
