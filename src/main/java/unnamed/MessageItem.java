/*
 * A DataSource entry stamped with the current time and the account id, with a kind code, an
 * own-message flag and an optional note; getDescription turns these into a localized sentence and
 * getAlternate picks an icon frame by kind.
 */
package unnamed;

public final class MessageItem extends DataSource {
	public int kind;
	public boolean isOwn;
	public String note;

	public MessageItem(Account account, int kind, String text, boolean isOwn, String note) {
		super(ByteUtils.currentTime(false), account.getId(), text, 0);
		this.kind = kind;
		this.isOwn = isOwn;
		// note is never null; a null note becomes "".
		this.note = note != null ? note : "";
	}

	public final String getDescription() {
		// Kinds other than 1, 2, 3 and 7 leave the prefix empty, so with no note the result is
		// just ".".
		String infoText = "";
		if (this.kind == 1) {
			infoText = Localization.getString("q8") + getName();
		} else if (this.kind == 3) {
			infoText = getName() + Localization.getString("n8");
		} else if (this.kind == 7) {
			infoText = Localization.getString("C5") + getName();
		} else if (this.kind == 2) {
			if (this.isOwn) {
				infoText = Localization.getString("C5") + getName();
			} else {
				infoText = Localization.getString("X4") + getName();
			}
		}

		if (this.note != null && this.note.length() > 0) {
			infoText = infoText + ".\n" + Localization.getString("Z6") + ": " + this.note;
		} else {
			infoText = infoText + ".";
		}

		return infoText;
	}

	public final ImageSlot getAlternate() {
		// Kind 7 uses frame 8, and every other kind uses frame 7.
		return DataSource.icons.getFrame(this.kind == 7 ? 8 : 7);
	}
}
