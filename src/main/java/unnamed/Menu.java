/*
 * A popup list widget that lays out labelled items with optional icons and separators, paints them
 * with a highlighted selection and a scroll bar, and turns keys and taps into actions reported to
 * a MenuListener. layout() computes row height, widths, visible rows and the frame offsets, and
 * must run before painting or hit testing; onShow, onResize and selectValue call it. When a record
 * id is given, a ten-slot key map stored through Settings binds digit keys to item values. Item
 * value -998 marks a separator and -999 means cancel or no selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// some menu-list
public class Menu extends Widget
{

	/**
	 * Evaluated once when the class loads, so a later change to setting 143 has no effect until
	 * restart.
	 */
	private static final Font	font			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Settings.getBoolean(143) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
	private final Vector		items			= new Vector();
	private int					topIndex;
	private int					selectedIndex;
	private int					rowHeight;
	private int					listWidth;
	private int					textWidth;
	private int					iconWidth;
	private int					textScrollOffset;
	private int					textScrollTicks;
	private int					pointerX		= -1;
	private int					pointerY		= -1;
	public int					cursorX			= 0;
	public int					cursorY			= 0;
	private int					offsetX;
	private int					offsetY;
	private int					screenWidth;
	private int					screenHeight;
	private byte				layoutMode;
	private int					recordId		= -1;
	/**
	 * Indexed by digit (key minus KEY_NUM0); each entry holds a bound item value as a byte, and
	 * 127 marks an empty slot.
	 */
	private byte[]				keyMap;
	/**
	 * True when a stored record already existed; setKey then leaves the bindings alone, so saved
	 * user choices beat the defaults given by the add methods.
	 */
	private boolean				keyMapFixed;
	/**
	 * Packed top index and selected value in the format of encodeState.
	 */
	private int					savedState;
	private int					visibleRows;
	private int					contentWidth;
	private int					contentHeight;
	private MenuListener		listener;
	/**
	 * These two track the digit last pressed and when it was pressed, so that onKey can tell a
	 * long hold from a short tap.
	 */
	private long				lastKeyTime		= 0;
	private int					pendingKey		= 0;
	/**
	 * Set by fire just before it calls the listener; true only when the action came from moving
	 * the selection with immediateFire on.
	 */
	public boolean				fireOnSelect	= false;
	public boolean				immediateFire	= false;

	/**
	 * Returns null outside the list, so callers that use the result directly depend on a valid
	 * index.
	 */
	private final MenuItem getItem(int index)
	{
		return index >= 0 && index < items.size() ? (MenuItem) items.elementAt(index) : null;
	}

	/**
	 * Counts rows down from topIndex by subtracting rowHeight from y until it falls inside one.
	 * For example, with rowHeight 15, topIndex 2 and y 32, y goes 32, 17, 2 and item 4 is hit.
	 * Separators and points below the last item give -1.
	 */
	private final int itemAt(int x, int y)
	{
		if (x < listWidth)
		{
			for (int index = topIndex; index < items.size(); index++)
			{
				if (y < rowHeight)
				{
					return getItem(index).label.compareTo("-") == 0 ? -1 : index;
				}

				y -= rowHeight;
			}
		}
		return -1;
	}

	private final boolean inBounds(int x, int y)
	{
		return (x >= 0 && x < contentWidth && y >= 0 && y < contentHeight);
	}

	protected final void pointerReleased(int type, int id, int x, int y)
	{
		handleTap(type, x, y);
	}

	/**
	 * Screen coordinates are made local by removing the frame offset and its 1-pixel border. A tap
	 * selects but does not fire; taps outside the frame are ignored.
	 */
	protected final void handleTap(int type, int x, int y)
	{
		int localX = x - offsetX - 1;
		int localY = y - offsetY - 1;
		if (inBounds(localX, localY))
		{
			if (localX < listWidth)
			{
				int index = itemAt(localX, localY);
				if (index != -1)
				{
					MenuItem item = getItem(index);
					selectValue(item.value);
					repaint();
				}
			}
			else
			{
				// A tap in the scroll bar column maps its height onto the whole list: with 20
				// items, 5 visible rows of 15 px and localY 40, the index is 20*40/75 = 10.
				MenuItem item = getItem((items.size() * localY) / (visibleRows * rowHeight));
				selectValue(item.value);
				repaint();
			}
		}
	}

	/**
	 * Unlike handleTap, a click on a list row also fires its value, and a click outside the frame
	 * cancels with -999 and closes the menu.
	 */
	protected final void handleClickAt(int x, int y, boolean secondary)
	{
		int localX = x - offsetX - 1;
		int localY = y - offsetY - 1;
		if (inBounds(localX, localY))
		{
			if (localX < listWidth)
			{
				int index = itemAt(localX, localY);
				if (index != -1)
				{
					MenuItem item = getItem(index);
					selectValue(item.value);
					fire(item.value, false);
				}
			}
			else
			{
				MenuItem item = getItem((items.size() * localY) / (visibleRows * rowHeight));
				selectValue(item.value);
			}
		}
		else
		{
			fire(-999, true);
			close();
		}
	}

	protected final void scrollBy(int type, int delta)
	{
		// Keeps topIndex within 0..size-visibleRows; the outer max covers lists shorter than the
		// window, where the upper bound goes negative.
		topIndex = Math.max(Math.min(topIndex + delta, items.size() - visibleRows), 0);
		repaint();
	}

	/**
	 * A recordId of -1 turns off digit-key bindings and leaves keyMap null.
	 */
	public Menu(int recordId)
	{
		super();
		this.recordId = recordId;
		immediateFire = false;
		offsetX = offsetY = 0;
		layoutMode = 0;
		loadKeyMap();
	}

	private final void loadKeyMap()
	{
		if (recordId != -1)
		{
			keyMap = Settings.loadRecord(recordId);
			keyMapFixed = (keyMap != null);
			// With no stored record, the map starts as ten empty slots and is saved at once;
			// keyMapFixed stays false, so default bindings can still be written.
			if (keyMap == null)
			{
				keyMap = new byte[10];
				for (int i = 0; i < keyMap.length; i++)
				{
					keyMap[i] = 127;
				}
				Settings.saveRecord(recordId, keyMap);
			}
		}
	}

	private final void saveKeyMap()
	{
		if (recordId != -1)
		{
			Settings.saveRecord(recordId, keyMap);
		}
	}

	public final void setLayoutMode(byte mode)
	{
		// Setting 176 allows placements other than the centred default; without it, the mode is
		// always 0.
		if (Settings.getBoolean(176))
		{
			this.layoutMode = mode;
		}
		else
		{
			this.layoutMode = 0;
		}
	}

	public final void setPointer(int x, int y)
	{
		if (!Settings.getBoolean(176))
		{
			layoutMode = 0;
			return;
		}
		// Non-negative coordinates anchor the menu at that point in mode 5; negative ones clear
		// the anchor and drop back from mode 5 to centred.
		if (x >= 0 && y >= 0)
		{
			this.pointerX = x;
			this.pointerY = y;
			layoutMode = 5;
		}
		else
		{
			pointerX = pointerY = -1;
			if (layoutMode == 5)
			{
				layoutMode = 0;
			}
		}
	}

	/**
	 * Opens this menu at the other menu's cursor, which updateScroll puts at the bottom edge of
	 * its selected row.
	 */
	public final void copyPointerFrom(Menu other)
	{
		if (other != null)
		{
			setPointer(other.cursorX, other.cursorY);
		}
	}

	public final void saveState()
	{
		savedState = encodeState();
		updateScroll();
	}

	public final int encodeState()
	{
		// The low byte holds the top index and the next byte the selected value; for example, top
		// 3 and value 12 give 3 | 12<<8 = 3075. Both fields are cut to 8 bits.
		return (this.topIndex & 0xFF) | (items.size() > 0 ? ((getSelectedValue() & 0xFF) << 8) : 0);
	}

	public final void applyState(int state)
	{
		int selectedValue = (state >> 8) & 0xFF;
		int topIdx = state & 0xFF;

		// A zero field means "leave unchanged", so a top index of 0 or a selected value of 0 is
		// never restored; 3075 restores top 3 and selects value 12.
		if (topIdx != 0)
		{
			topIndex = Math.max(Math.min(topIdx, items.size() - visibleRows), 0);
		}

		if (selectedValue != 0)
		{
			selectValue(selectedValue);
		}
	}

	public final void restoreSavedState()
	{
		applyState(savedState);
	}

	public final void popToRoot()
	{
		Widget current;
		// Walks up while both the current widget and its parent are menus, unlinking each child on
		// the way, then closes the topmost menu.
		for (current = this; current instanceof Menu && current.parent instanceof Menu;)
		{
			Widget child = current;
			current = current.parent;
			child.parent = null;
		}
		((Menu) current).close(); // Root
	}

	public final void clear()
	{
		items.removeAllElements();
		rowHeight = 0;
		topIndex = 0;
		selectedIndex = 0;
	}

	private final void layout()
	{
		offsetX = offsetY = 0;
		screenWidth = ScreenInfo.getWidth();
		screenHeight = ScreenInfo.getHeight();
		// Keeps a 5-pixel margin off the usable height.
		screenHeight -= 5;
		rowHeight = font.getHeight() + 1;
		iconWidth = 0;
		textWidth = 0;

		for (int idx = 0; idx < items.size(); idx++)
		{
			MenuItem item = getItem(idx);
			int value = item.value;
			// The digit slot bound to this item's value, or -1 if none, is stored on the item.
			byte slot = -1;
			if (recordId != -1)
			{
				for (byte b = 0; b < keyMap.length; b++)
				{
					if (keyMap[b] == value)
					{
						slot = b;
						break;
					}
				}
			}

			item.keySlot = slot;
			textWidth = Math.max(textWidth, font.stringWidth(MenuItem.getText(item)));
			if (item.icon != null)
			{
				rowHeight = Math.max(rowHeight, item.icon.getHeight() + 1);
				iconWidth = Math.max(iconWidth, item.icon.getWidth());
			}
		}

		// Worked example: a 240x320 screen gives height 315; a 14 px font gives rowHeight 15; 10
		// items give visibleRows min(21, 10) = 10. With text 100 and icons 16, listWidth is 122 if
		// the cap does not apply, offsetX (240-126)/2-1 = 56 and offsetY (315-152)/3 = 54.
		visibleRows = Math.min(screenHeight / rowHeight, items.size());
		scrollable = items.size() > visibleRows;
		textScrollTicks = textScrollOffset = 0;
		listWidth = (textWidth + iconWidth + 2 + 4);
		listWidth = Math.min(listWidth, screenWidth - 6 - offsetX - Widget.scrollBarWidth - 3);
		// Text width is worked out again from the possibly capped list width, so long labels get
		// clipped and are then scrolled by tick.
		textWidth = listWidth - (2 + iconWidth + 4);
		offsetX = (Math.max(screenWidth - (listWidth + 4), 0)) / 2 - 1;
		offsetY = (Math.max(screenHeight - (1 + rowHeight * visibleRows + 1), 0)) / 3;
		contentWidth = listWidth + 1 + 1;
		contentHeight = rowHeight * visibleRows;
		if (scrollable)
		{
			contentWidth += Widget.scrollBarWidth;
		}

		// When the frame fits, modes 1 to 4 pin it to the top-left, bottom-left, top-right and
		// bottom-right, and mode 5 puts it at the pointer, held back from the right and bottom
		// edges.
		if (layoutMode != 0)
		{
			switch (layoutMode)
			{
				case 1:
				{
					offsetX = Math.min(screenWidth - (listWidth + 4), 0);
					offsetY = Math.min(screenHeight - (1 + rowHeight * visibleRows + 1), 0);
					break;
				}
				case 2:
				{
					offsetX = Math.min(screenWidth - (listWidth + 4), 0) + 1;
					offsetY = Math.max(screenHeight - (1 + rowHeight * visibleRows + 1), 0) + 1;
					break;
				}
				case 3:
				{
					offsetX = Math.max(screenWidth - (listWidth + 4) - Widget.scrollBarWidth, 0);
					offsetY = Math.min(screenHeight - (1 + rowHeight * visibleRows + 1), 0);
					break;
				}
				case 4:
				{
					offsetX = Math.max(screenWidth - (listWidth + 4) - Widget.scrollBarWidth, 0) - 1 - 1;
					offsetY = Math.max(screenHeight - (1 + rowHeight * visibleRows + 1), 0) + 1;
					break;
				}
				case 5:
				{
					offsetX = Math.min(pointerX, screenWidth - contentWidth - Widget.scrollBarWidth - 4);
					offsetY = Math.min(pointerY, screenHeight - contentHeight - 2);
					break;
				}
			}
		}

		this.laidOut = true;
	}

	public final void addSeparator()
	{
		// The "-" label and value -998 make itemAt, indexOfValue, selectValue and arrow navigation
		// pass over this row.
		items.addElement(new MenuItem("-", null, -998));
	}

	public final void addItem(String title, int value)
	{
		appendItem(Localization.getString(title), null, value);
	}

	private void setKey(int value, int index)
	{
		// The index is the digit slot 0..9; this needs a recordId other than -1, since otherwise
		// keyMap is null.
		if (!keyMapFixed)
		{
			keyMap[index] = (byte) value;
			saveKeyMap();
		}
	}

	public final void addItemWithKey(String title, int value, int key)
	{
		appendItem(Localization.getString(title), null, value);
		setKey(value, key);
	}

	public final void addItemWithIcon(String title, ImageSlot icon, int value)
	{
		appendItem(Localization.getString(title), icon, value);
	}

	public final void addItemWithIconAndKey(String title, ImageSlot icon, int value, int key)
	{
		appendItem(Localization.getString(title), icon, value);
		setKey(value, key);
	}

	public final void addItemWithIconAt(String title, int arg, ImageSlot icon, int value)
	{
		appendItem(Localization.translateWithArg(title, arg), icon, value);
	}

	public final void appendItemWithKey(String title, int key, int value)
	{
		appendItem(Localization.translateWithArg(title, 1), null, value);
		setKey(value, key);
	}

	public final void appendItem(String title, ImageSlot icon, int value)
	{
		items.addElement(new MenuItem(title, icon, value));
	}

	public final void setIcon(int value, ImageSlot icon)
	{
		int index = indexOfValue(value);
		if (index < 0)
		{
			return;
		}
		MenuItem item = getItem(index);
		item.icon = icon;
	}

	public final int getSelectedValue()
	{
		// With an empty list, getItem(0) returns null, so the list must hold items before this is
		// called.
		return selectedIndex != -999 ? getItem(selectedIndex).value : -999;
	}

	private final int indexOfValue(int value)
	{
		// Separators are never found by value; with duplicate values, the first match wins.
		if (value == -998)
		{
			return -1;
		}

		for (int i = 0; i < items.size(); i++)
		{
			if (getItem(i).value == value)
			{
				return i;
			}
		}

		return -1;
	}

	protected final void onShow()
	{
		// Layout comes before updateScroll so the cursor is worked out from fresh offsets.
		ScreenInfo.setSoftKeys("f7", null, "m4");
		layout();
		updateScroll();
	}

	protected final void onResize()
	{
		layout();
		updateScroll();
	}

	protected final byte getZone(int x, int y)
	{
		// Returns 2 inside the list frame, 3 on the scroll bar and -1 elsewhere; the far edges
		// count as inside.
		int frameW = 1 + listWidth + 1;
		int frameH = 1 + contentHeight + 1;
		if (x <= offsetX + frameW + (scrollable ? Widget.scrollBarWidth : 0) && x >= offsetX && y <= (offsetY + frameH) && y >= offsetY)
		{
			if (x >= offsetX && x < offsetX + frameW)
			{
				return 2;
			}
			else if (scrollable && x >= offsetX + frameW)
			{
				return 3;
			}
		}
		return -1;
	}

	public final void paint(Graphics g)
	{
		int startY = offsetY;
		int x = offsetX;
		// The parent is drawn first so that this menu paints on top of it.
		drawParent(g, parent);
		g.setStrokeStyle(Graphics.SOLID);
		drawFrame(g, x, startY, contentWidth, 1 + contentHeight + 1, (byte) 29, (byte) 30, (byte) 28);
		x++;
		startY++;

		if (scrollable)
		{
			drawScrollBar(g, x + 1 + listWidth, startY, Widget.scrollBarWidth, contentHeight + 1, topIndex, visibleRows, items.size());
		}

		int drawRows = visibleRows;

		int rowY = startY;
		int iconCenterX = x + 2 + (iconWidth / 2);
		int rowCenterY = 1 + startY + ((rowHeight - 1) / 2);
		int textX = x + 2 + iconWidth + 2;
		int textY = 1 + startY + ((rowHeight - 1) / 2) - font.getHeight() / 2;
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int currentIndex = topIndex;
		while (drawRows-- > 0)
		{
			MenuItem item = getItem(currentIndex);
			if (selectedIndex == currentIndex)
			{
				Widget.setColor(g, (byte) 32);
				g.fillRoundRect(x, rowY, listWidth, rowHeight, 4, 4);
				Widget.setColor(g, (byte) 33);
				g.drawRoundRect(x, rowY, listWidth, rowHeight, 4, 4);
			}

			if (item.icon != null)
			{
				item.icon.drawCentered(g, iconCenterX, rowCenterY);
			}

			g.setFont(font);
			// Each row's text is clipped to the text column and the full clip is restored after
			// the row, so labels that are too wide cannot spill over the icon or the frame.
			g.setClip(textX, rowY + 1 - 1, textWidth, (rowHeight - 1 + 2));
			if (item.value == -998)
			{
				int lineY = rowY + rowHeight / 2;
				Widget.setColor(g, (byte) 28);
				g.drawLine(x + listWidth - 5, lineY, x + listWidth - 3, lineY + 1);
				g.drawLine(x + 3, lineY + 1, x + listWidth - 3, lineY + 1);

				Widget.setColor(g, (byte) 30);
				g.drawLine(x + 2, lineY, x + listWidth - 4, lineY);
			}
			else if (selectedIndex == currentIndex)
			{
				Widget.setColor(g, (byte) 34);
				// Only the selected label is shifted by textScrollOffset, which gives the marquee
				// effect driven by tick.
				g.drawString(MenuItem.getText(item), textX - textScrollOffset, textY, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				Widget.setColor(g, (byte) 31);
				g.drawString(MenuItem.getText(item), textX, textY, Graphics.LEFT | Graphics.TOP);
			}

			rowY += rowHeight;
			rowCenterY += rowHeight;
			textY += rowHeight;
			currentIndex++;

			g.setClip(0, 0, clipW, clipH);
		}
	}

	public final void selectValue(int value)
	{
		if (value == -998)
		{
			return;
		}
		// Layout runs first so that visibleRows is current before setSelected scrolls. A value not
		// in the list gives -1, which setSelected clamps to the first item.
		layout();
		setSelected(indexOfValue(value));
	}

	private final void updateScroll()
	{
		cursorX = offsetX + Math.max(14, iconWidth);
		// Points at the bottom edge of the selected row; for example, offsetY 54, rowHeight 15,
		// selected 4 and top 2 give 54+30+15 = 99.
		cursorY = offsetY + rowHeight * (selectedIndex - topIndex) + rowHeight;
	}

	private final void setSelected(int index)
	{
		int maxIndex = items.size() - 1;
		selectedIndex = index < 0 ? 0 : (index > maxIndex ? maxIndex : index);

		textScrollTicks = textScrollOffset = 0;
		// Scrolls as little as needed to keep the selection visible: with 5 visible rows, top 0
		// and selection 7, the top becomes min(max(3, 0), 7) = 3.
		topIndex = Math.min(Math.max(selectedIndex - visibleRows + 1, topIndex), selectedIndex);
		updateScroll();
		repaint();

		if (immediateFire)
		{
			fire(getItem(selectedIndex).value, true);
		}
	}

	public final void setListener(MenuListener listener)
	{
		this.listener = listener;
	}

	// type 1 is a key press, type 3 a key release
	public final void onKey(int key, int type)
	{
		// Up and down act on every event except a release, and wrap around: with 5 items, DOWN
		// from index 4 goes to 0. Adding totalSize keeps the modulo from going negative.
		if (type != 3)
		{
			switch (key)
			{
				case Canvas.UP:
				case Canvas.DOWN:
				{
					boolean forward = (key == Canvas.DOWN);
					int totalSize = items.size();
					int prevIndex = (selectedIndex + totalSize - 1) % totalSize;
					int nextIndex = (selectedIndex + 1) % totalSize;

					// skip a separator line
					if (forward)
					{
						MenuItem item = getItem(nextIndex);
						if (item.value == -998)
						{
							nextIndex = (nextIndex + 1) % totalSize;
						}
					}
					else
					{
						MenuItem item = getItem(prevIndex);
						if (item.value == -998)
						{
							prevIndex = (prevIndex + totalSize - 1) % totalSize;
						}
					}

					setSelected(forward ? nextIndex : prevIndex);
					return;
				}
			}
		}

		// For a repeat or release of the same digit that was pressed earlier: after 1.5 s it
		// rebinds, and a shorter release fires the item bound to that digit.
		if (recordId != -1 && type != 1 && pendingKey == key)
		{
			switch (key)
			{
				case Canvas.KEY_NUM0:
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM8:
				case Canvas.KEY_NUM9:
				{
					// held long enough: bind the selected item to this digit key (or unbind it)
					if (System.currentTimeMillis() > (lastKeyTime + 1500L))
					{
						pendingKey = 0;
						lastKeyTime = 0L;
						int selectedValue = getSelectedValue();
						// If the digit is already bound to the selected item, the hold clears the
						// binding; otherwise the item's old slot is freed first, so each value has
						// at most one digit.
						boolean toggleOff = keyMap[key - Canvas.KEY_NUM0] == selectedValue;
						for (int i = 0; i < keyMap.length; i++)
						{
							if (keyMap[i] == selectedValue)
							{
								keyMap[i] = 127;
								break;
							}
						}

						keyMap[key - Canvas.KEY_NUM0] = toggleOff ? (byte) 127 : (byte) selectedValue;
						saveKeyMap();
						layout();
						repaint();
						return;
					}

					if (type == 3 && pendingKey == key)
					{
						byte mappedValue;
						if ((mappedValue = keyMap[key - Canvas.KEY_NUM0]) != 127 && indexOfValue(mappedValue) != -1)
						{
							fire(mappedValue, false);
						}
						return;
					}
					break;
				}
			}
		}

		// All the keys below act only on a press.
		if (type != 1)
		{
			return;
		}

		switch (key)
		{
			case Canvas.LEFT:
			case 1048577:
			case 1048579:
			{
				// These keys cancel: -999 reaches the listener only when immediateFire is on, and
				// the menu closes either way.
				fire(-999, true);
				close();
				return;
			}
			case Canvas.RIGHT:
			case Canvas.FIRE:
			case 1048576:
			{
				fire(getItem(selectedIndex).value, false);
				return;
			}
			case Canvas.KEY_POUND:
			{
				setSelected(items.size() - 1);
				return;
			}
			case Canvas.KEY_STAR:
			{
				setSelected(0);
				return;
			}
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			{
				if (recordId != -1)
				{
					// A press only moves the selection to the bound item; firing or rebinding
					// waits for the release or for a long hold.
					pendingKey = key;
					lastKeyTime = System.currentTimeMillis();
					byte mappedValue;
					if ((mappedValue = keyMap[key - Canvas.KEY_NUM0]) != 127 && indexOfValue(mappedValue) != -1)
					{
						selectValue(mappedValue);
					}
					return;
				}
				// Without a key map, digits do nothing.
				pendingKey = 0;
				break;
			}
			case 1048578:
			{
				popToRoot();
				return;
			}
		}
	}

	public final void tick()
	{
		textScrollTicks++;
		// Marquee: waits 8 ticks, then moves 3 px per tick until the end of the label is past the
		// column, pauses 4 ticks, and starts again. For a 130 px label in a 100 px column, the
		// offset runs 3, 6 ... 33, and then resets.
		if (textScrollOffset == 0 && textScrollTicks < 8)
		{
			return;
		}

		MenuItem item = getItem(selectedIndex);
		int textW = font.stringWidth(MenuItem.getText(item));
		if (textW <= textWidth)
		{
			textScrollOffset = 0;
			return;
		}

		if (textScrollOffset + textWidth > textW)
		{
			if (textScrollTicks < 4)
			{
				return;
			}
			textScrollOffset = 0;
		}
		else
		{
			textScrollOffset += 3;
		}

		textScrollTicks = 0;
		repaint();
	}

	private void fire(int value, boolean selected)
	{
		// Only values present in the list reach the listener, except -999 when immediateFire and
		// selected are both true. Exceptions thrown by the listener are swallowed.
		if (indexOfValue(value) >= 0 || (value == -999 && immediateFire && selected))
		{
			fireOnSelect = selected && immediateFire;
			try
			{
				listener.onMenuAction(this, value);
			}
			catch (Exception e)
			{
				// ignore
			}
		}
	}

	/**
	 * Fires as a plain activation, never as a selection event.
	 */
	public final void activate(int value)
	{
		fire(value, false);
	}

	public final boolean isFocusable()
	{
		return true;
	}
}
