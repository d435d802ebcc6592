/*
 * Draws a scrollable message box near the bottom-right corner over another screen, and stacks
 * further messages behind it through the parent links. showDelayed either shows a new popup or,
 * when a popup is already current, appends the new one to the end of that chain. paint numbers the
 * popup by its depth and draws the first non-popup screen beneath it. onShow measures the box and
 * lays out the text, and the scroll, pointer and key handlers then move through it via
 * scrollOffset. tick counts index down and closes the popup at zero.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


public final class PopupMessage extends OverlayScreen {
	private int x;
	private int y;
	private int width;
	private int height;
	private String text;
	private String caption;
	private long durationMs = 0L;
	/**
	 * Ticks left before tick() closes the popup; negative values such as noValue and specialId
	 * mean it never closes on its own.
	 */
	private int index;
	private long lastActionTime;
	private int totalLines;
	private int scrollOffset;
	private static int noValue = -1;
	/**
	 * Marks the update alert: onShow and onKey compare index with it.
	 */
	private static int specialId = -2;
	/**
	 * Session that a chat popup belongs to; only showDelayed sets it, and it turns on the chat
	 * actions in onShow and onKey.
	 */
	private Session target = null;
	private int headerHeight = 0;

	public static final PopupMessage createUpdateAlert() {
		String caption = "u3";
		String text = "New version ###LASTVER### avaliable on http://updates.example";
		text = ByteUtils.replace(Localization.getString(text), "###LASTVER###", Settings.getString(27));
		return new PopupMessage(caption, text, specialId);
	}

	public PopupMessage(String caption, String text, int durationSeconds) {
		super(null);
		this.durationMs = 0L;
		this.lastActionTime = noValue;
		this.target = null;
		this.headerHeight = 0;
		// A non-negative duration is divided by 250 to get the tick count: 1000 gives 4, and the
		// fifth tick closes the popup. Negative values are kept as markers.
		this.index = durationSeconds < 0 ? durationSeconds : durationSeconds / 250;
		this.caption = Localization.getString(caption);
		this.text = text == null ? "" : text;
		this.setFontSize(Font.SIZE_SMALL);
	}

	private PopupMessage(String caption, String text, Session source) {
		this(null, text, noValue);
		this.caption = caption;
		this.target = source;
		// Starting the clock here makes canRepeat false for the first 500 ms, so a key pressed
		// just as the popup appears does not act on it.
		this.lastActionTime = System.currentTimeMillis();
	}

	public PopupMessage(String caption, String text) {
		this(caption, text, noValue);
	}

	public static final void show(String caption, String contents) {
		showDelayed(caption, contents, 0L, null);
	}

	public static final void showDelayed(String caption, String contents, long duration, Session source) {
		PopupMessage popup = new PopupMessage(caption, contents, source);
		popup.durationMs = duration;
		// Reading the current screen and relinking the chain happen together under
		// ScreenInfo.lock.
		synchronized (ScreenInfo.lock) {
			Object current;
			PopupMessage head;
			PopupMessage tail;
			if ((current = Launcher.getCurrent()) instanceof PopupMessage) {
				// append to the chain of popups already on screen
				tail = head = (PopupMessage) current;

				for (; tail.parent instanceof PopupMessage; tail = (PopupMessage) tail.parent) {
				}

				// Splicing in after the last popup keeps the underlying screen at the end: head,
				// then the others, then tail, then popup, then the screen. Only the head is
				// repainted, because the new popup waits behind it.
				popup.parent = tail.parent;
				tail.parent = popup;
				head.repaint();
				return;
			}
		}

		// No popup was current, so this one is shown directly, outside the lock.
		popup.display();
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	protected final void onShow() {
		String iconName = specialId == this.index ? "v3" : null;
		String accessoryIcon = null;
		if (this.target != null) {
			iconName = Localization.getString("97");
			accessoryIcon = Session.isLocked() ? null : "67";
		}

		ScreenInfo.setSoftKeys(iconName, accessoryIcon, "x4");
		this.width = ScreenInfo.getWidth();
		// On a 240-pixel screen the width is 216 and x is 240 - 216 - 5 = 19; a 128-pixel screen
		// gives 113. A height of 320 gives 192 and y = 123, which leaves a 5-pixel margin at the
		// right and bottom.
		this.width = this.width > 150 ? this.width * 9 / 10 : this.width - 15;
		this.height = ScreenInfo.getHeight();
		this.height = this.height > 200 ? this.height * 6 / 10 : this.height - 20;
		this.x = ScreenInfo.getWidth() - this.width - 5;
		this.y = ScreenInfo.getHeight() - this.height - 5;
		this.resetText();
		// A non-zero durationMs is formatted as a time and printed first, in format 1 for today
		// and 3 otherwise; flag 512 of setting 220 adds seconds.
		if (this.durationMs != 0L) {
			boolean seconds = Settings.hasFlag(220, 512L);
			this.addText(ByteUtils.formatTime(this.durationMs,
				ByteUtils.isToday(this.durationMs) ? 1 : 3, seconds) + " " ,
				(byte) 38, 1, -1, this.width - 7);				
		}

		// richText is set only when layout reports it and media images are available.
		this.richText = Media.layoutText(this, this.text, (byte) 38, 0, -1) && Media.hasImages();
		this.totalLines = this.getTextHeight() + 1;
		this.headerHeight = this.caption != null ? this.getLineHeight() + 1 : 0;
		// Scrolling is turned on only when the text is taller than the body below the header.
		this.scrollable = this.totalLines > this.height - this.headerHeight;
		this.scrollOffset = 0;
		this.invalidated = true;
	}

	protected final void onResize() {
		this.invalidated = true;
	}

	private void scrollTo(int newOffset) {
		int oldOffset = this.scrollOffset;
		// With totalLines 300, height 192 and header 15, the top limit is 300 - 174 = 126; shorter
		// text makes the limit negative, so the offset stays 0. The popup repaints only when the
		// offset actually changes.
		this.scrollOffset = Math.max(0,
			Math.min(newOffset, this.totalLines - (this.height - this.headerHeight - 3)));
		if (oldOffset != this.scrollOffset) {
			this.repaint();
		}

	}

	protected final byte getZone(int x, int y) {
		// Zones: -1 is outside the box, 1 is the header strip including its dividing line, 3 is
		// the scroll-bar column at the right edge and 2 is the rest of the body.
		return (byte) (x < this.x || x > this.x + this.width || y < this.y || y >= this.y + this.height
			? -1
			: (y <= this.y + this.headerHeight ? 1 :
				(x >= this.x + this.width - Widget.scrollBarWidth ? 3 : 2)));
	}

	protected final void scrollBy(int x, int y) {
		// Each unit of y moves the text by 10, the same step as the UP and DOWN keys.
		this.scrollTo(this.scrollOffset + y * 10);
	}

	protected final void handleClickAt(int x, int y, boolean longTap) {
		short action;
		// A tap on the header or outside the box closes the popup, and a tap on the scroll bar
		// jumps there; a tap on the body does nothing.
		if ((action = (short) this.getZone(x, y)) != 1 && action != -1) {
			if (action == 3) {
				this.handleDragRegion(x, x, y);
			}
		} else {
			this.close();
		}

	}

	protected final void handleDrag(int fromX, int fromY, int toX, int toY) {
		this.handleDragRegion(fromX, toX, toY);
	}

	protected final void handleDragRegion(int fromX, int toX, int toY) {
		// Drags count only within two scroll-bar widths of the right edge, which is wider than the
		// bar itself.
		if (Math.max(fromX, toX) >= this.x + this.width - 2 * Widget.scrollBarWidth) {
			// With totalLines 300, a body of 177 and the pointer 59 below the header, the target
			// is 300 * 59 / 177 = 100, which scrollTo then clamps.
			int scrollAreaHeight = toY - this.y - this.headerHeight;
			// The pointer's share of the body height gives the same share of the content.
			this.scrollTo(this.totalLines * scrollAreaHeight / (this.height - this.headerHeight));
		}

	}

	public final void paint(Graphics g) {
		int width = this.width;
		int height = this.height;
		int depth;
		Object currItem = this.parent;

		// depth ends as one more than the number of popups stacked behind this one, and currItem
		// ends as the screen beneath them all.
		for (depth = 1; currItem instanceof PopupMessage; ++depth) {
			currItem = ((PopupMessage) currItem).parent;
		}

		drawParent(g, currItem);
		g.setClip(this.x, this.y, width, height);
		g.setStrokeStyle(Graphics.SOLID);
		int textX = this.x + 3;
		int textY = this.y + 3 + this.headerHeight;
		drawFrame(g, this.x, this.y, this.width, this.height, (byte) 37, (byte) 36, (byte) 35);
		Widget.setColor(g, (byte) 36);
		g.drawLine(this.x, this.y + this.headerHeight, this.x + this.width, this.y + this.headerHeight);
		g.setFont(getFont(Font.STYLE_PLAIN));
		Widget.setColor(g, (byte) 38);
		String caption = this.caption;
		if (depth > 1) {
			// With one popup waiting behind, the caption reads "2) " followed by the caption.
			caption = Integer.toString(depth) + ") " + caption;
		}

		drawCaption(g, null, caption, null, textX, this.y, this.width - 3, this.headerHeight);
		if (this.scrollable) {
			drawScrollBar(g, this.x + this.width - Widget.scrollBarWidth, this.y + this.headerHeight + 1,
				Widget.scrollBarWidth, this.height - this.headerHeight - 1, this.scrollOffset,
				this.height - this.headerHeight,
				this.totalLines);
		}

		// The text starts scrollOffset above the top of the body and is clipped to the body, which
		// is narrowed by the scroll bar when one is shown.
		drawText(g, textX, textY - this.scrollOffset, textX, textY, this.width - 3 -
			(this.scrollable ? Widget.scrollBarWidth : 0),
			this.height - 3 - this.headerHeight);
	}

	private boolean canRepeat() {
		// True when no start time was recorded or when more than 500 ms have passed since it.
		return this.lastActionTime == noValue
			|| this.lastActionTime + 500L < System.currentTimeMillis();
	}

	public final void onKey(int keyCode, int type) {
		// Type 3 is ignored. Scroll keys UP and DOWN act on any other type; the remaining keys act
		// only on type 1.
		if (type != 3) {
			switch (keyCode) {
			case Canvas.UP:
			case Canvas.DOWN:
				this.scrollTo(this.scrollOffset + (keyCode == Canvas.DOWN ? 10 : -10));
				return;
			default:
				if (type != 1) {
					return;
				}

				switch (keyCode) {
				case Canvas.FIRE:
					// The chat receives this popup's parent chain as the screen to go back to, and
					// the chain is then dropped from this popup.
					if (this.target != null && !Session.isLocked()) {
						if (this.canRepeat()) {
							this.target.setActive(true);
							this.target.showChat(this.parent);
							this.parent = null;
						}
						return;
					}
					break;
				case 1048576:
					if (specialId == this.index) {
						Launcher.open(1);
					} else if (this.target != null) {
						if (this.canRepeat()) {
							// Incoming text selects channel 2 and any other text selects channel
							// 1; when the session lacks that channel, the chat list is opened.
							boolean tryIncoming = ByteUtils.isIncoming(this.text);
							int channel = tryIncoming ? 2 : 1;
							this.target.selectChannel(channel);
							if (!this.target.hasChannel(channel)) {
								Chats.open(this.target, false);
							}

							this.close();
						}
					} else {
						// unlink the stacked popups and return to the screen beneath them
						Object currItem = this.parent;
						Object nextItem;

						for (; currItem instanceof PopupMessage; currItem = nextItem) {
							nextItem = ((PopupMessage) currItem).parent;
							((PopupMessage) currItem).parent = null;
						}

						Launcher.setCurrent(currItem);
					}
					return;
				case 1048577:
				case 1048578:
				case 1048579:
					// Chat popups ignore these keys during their first 500 ms; other popups close
					// at once.
					if (this.target != null && !this.canRepeat()) {
						return;
					}

					this.close();
				default:
				}
			}
		}
	}

	public final void tick() {
		// Only a count that reaches zero closes the popup; negative markers never change.
		if (this.index == 0) {
			this.close();
		} else {
			if (this.index > 0) {
				--this.index;
			}
		}
	}
}
