/*
 * Owns the single canvas and routes its painting and input to whichever Widget is current.
 * setCurrentScreen swaps that screen under lock, and the same lock is held by the 250 ms tick, key
 * and pointer delivery and resize, so a screen never changes between those calls. A key press
 * records its target, code and game action and arms a long-press timer. KeepAliveTask reads and
 * updates that state through the static accessors near the end, taking the owner as an argument.
 * Screens get their usable height from getHeight, which subtracts the toolbar and soft key bar
 * drawn beneath them.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one lcdui Canvas of the program. It paints the current Widget over the background, the
 * toolbar (option 134) and the soft key labels at the bottom, and turns the canvas events into the
 * codes the screens switch on: game actions, digits, '*', '#', the left and right soft keys
 * (1048576, 1048577), the end key (1048578) and clear (1048579).
 */
public final class ScreenInfo
{
	/**
	 * Held by every call into the current Widget from here, so other threads that change screen
	 * state should hold it too.
	 */
	public static final Object	lock		= new Object();

	/**
	 * Milliseconds after a press before the long-press task runs.
	 */
	private static final int	LONG_PRESS	= 1600;
	private static final Font	font		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static ScreenInfo	instance;

	private final Surface		canvas		= new Surface();
	private final String[]		softKeys	= new String[3];
	private Widget				current;
	private Timer				pressTimer;
	private Widget				pressTarget;
	private int					pressedKey;
	private int					pressedAction;
	/**
	 * 1 while a key is down, 3 after its release; -1 before any press.
	 */
	private byte				pressState	= -1;
	private int					lastX, lastY;
	private boolean				dragged;

	private ScreenInfo()
	{
		canvas.setFullScreenMode(true);
		new Timer().schedule(new TimerTask()
		{
			public void run()
			{
				synchronized (lock)
				{
					// Ticks only while the launcher still reports this screen as current, so a
					// screen replaced by another displayable stops ticking.
					if (current != null && Launcher.getCurrent() == current)
					{
						current.tick();
					}
				}
			}
		}, 250, 250);
	}

	public static synchronized ScreenInfo getInstance()
	{
		if (instance == null)
		{
			instance = new ScreenInfo();
		}
		return instance;
	}

	public static Object getCanvas()
	{
		return getInstance().canvas;
	}

	public static Widget getCurrentScreen()
	{
		// Does not create the instance, unlike the other accessors; null before first use.
		return instance == null ? null : instance.current;
	}

	public static int getWidth()
	{
		return getInstance().canvas.getWidth();
	}

	/**
	 * The height left to the screens above the toolbar and the soft key bar.
	 */
	public static int getHeight()
	{
		// Example: a 320 px canvas, a 14 px font (bar 18) and 24 px toolbar buttons leave 278 px.
		return getInstance().canvas.getHeight() - barHeight() - toolbarHeight(ToolbarMenu.getVisibleButtons());
	}

	public static void setSoftKeys(String left, String middle, String right)
	{
		ScreenInfo screen = getInstance();
		screen.softKeys[0] = left == null ? null : Localization.getString(left);
		screen.softKeys[1] = middle == null ? null : Localization.getString(middle);
		screen.softKeys[2] = right == null ? null : Localization.getString(right);
		screen.repaint();
	}

	final void setCurrentScreen(Widget screen)
	{
		synchronized (lock)
		{
			current = screen;
			// onShow runs under the lock, before the canvas is made current and repainted, so soft
			// keys it sets appear in the first paint.
			screen.onShow();
		}
		Launcher.setCurrent(canvas);
		repaint();
	}

	final void repaint()
	{
		canvas.repaint();
	}

	private static int barHeight()
	{
		return font.getHeight() + 4;
	}

	private static int toolbarHeight(Vector buttons)
	{
		int height = 0;
		for (int i = 0; buttons != null && i < buttons.size(); i++)
		{
			// The toolbar is as tall as its tallest visible button; 0 with no buttons or a null
			// list.
			height = Math.max(height, ((ImageSlot) buttons.elementAt(i)).getHeight());
		}
		return height;
	}

	static void paintBackground(Graphics g)
	{
		Widget.setColor(g, (byte) 0);
		g.fillRect(0, 0, getWidth(), getInstance().canvas.getHeight());
		Image background = Palette.getBackgroundImage();
		if (background != null)
		{
			g.drawImage(background, getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void paint(Graphics g)
	{
		int width = canvas.getWidth(), height = canvas.getHeight();
		Vector buttons = ToolbarMenu.getVisibleButtons();
		int bar = barHeight(), tools = toolbarHeight(buttons);
		Widget screen = current;
		paintBackground(g);
		// Clips the screen to the area above the toolbar so it cannot paint over the bars.
		g.setClip(0, 0, width, height - bar - tools);
		if (screen != null)
		{
			screen.paint(g);
			Image cursor = Palette.getCursorImage();
			if (screen instanceof Menu && cursor != null)
			{
				g.drawImage(cursor, ((Menu) screen).cursorX, ((Menu) screen).cursorY, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setClip(0, 0, width, height);
		if (tools > 0)
		{
			Widget.setColor(g, (byte) 14);
			g.fillRect(0, height - bar - tools, width, tools);
			// Buttons are laid left to right, each centred in a slot as wide as itself.
			for (int i = 0, x = 0; i < buttons.size(); i++)
			{
				ImageSlot button = (ImageSlot) buttons.elementAt(i);
				button.drawCentered(g, x + button.getWidth() / 2, height - bar - tools / 2);
				x += button.getWidth();
			}
		}
		Widget.setColor(g, (byte) 1);
		g.fillRect(0, height - bar, width, bar);
		Widget.setColor(g, (byte) 0);
		g.setFont(font);
		int[] anchors = { Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT };
		// Left, middle and right labels sit 2 px in from their edges or at the centre.
		int[] xs = { 2, width / 2, width - 2 };
		for (int i = 0; i < 3; i++)
		{
			if (softKeys[i] != null)
			{
				g.drawString(softKeys[i], xs[i], height - bar + 2, anchors[i] | Graphics.TOP);
			}
		}
	}

	private int keyCode(int rawCode)
	{
		// Digits, '*' and '#' pass through unchanged so screens can switch on them directly.
		if ((rawCode >= Canvas.KEY_NUM0 && rawCode <= Canvas.KEY_NUM9) || rawCode == Canvas.KEY_STAR || rawCode == Canvas.KEY_POUND)
		{
			return rawCode;
		}
		switch (rawCode)
		{
			case -6:
				return 1048576;
			case -7:
				return 1048577;
			case -11:
				return 1048578;
			case -8:
				return 1048579;
		}
		try
		{
			int action = canvas.getGameAction(rawCode);
			// A game action of 0 means the key has none, so the raw code is delivered instead;
			// getGameAction may also throw on an unknown code.
			return action == 0 ? rawCode : action;
		}
		catch (Exception e)
		{
			return rawCode;
		}
	}

	private void deliver(int code, int type)
	{
		synchronized (lock)
		{
			if (current != null)
			{
				current.onKey(code, type);
			}
		}
	}

	private void keyEvent(int rawCode, int type)
	{
		int code = keyCode(rawCode);
		if (type == 1)
		{
			// A new press cancels the previous long-press timer, so only the latest key can fire
			// it.
			cancelTimer(this);
			pressTarget = current;
			pressedKey = code;
			try
			{
				pressedAction = canvas.getGameAction(rawCode);
			}
			catch (Exception e)
			{
				pressedAction = 0;
			}
			pressState = 1;
			pressTimer = new Timer();
			pressTimer.schedule(new KeepAliveTask(this), LONG_PRESS);
		}
		else if (type == 3)
		{
			pressState = 3;
		}
		deliver(code, type);
	}

	private void pointerEvent(int x, int y, int type)
	{
		int height = canvas.getHeight();
		if (y >= height - barHeight())
		{
			if (type == 1)
			{
				// A tap in the soft key bar is split in thirds: on a 240 px canvas x below 80 is
				// the left soft key, above 160 the right, else FIRE. Press and release are sent at
				// once.
				int code = x < canvas.getWidth() / 3 ? 1048576 : (x > canvas.getWidth() * 2 / 3 ? 1048577 : Canvas.FIRE);
				deliver(code, 1);
				deliver(code, 3);
			}
			return;
		}
		synchronized (lock)
		{
			Widget screen = current;
			if (screen == null)
			{
				return;
			}
			if (type == 1)
			{
				lastX = x;
				lastY = y;
				dragged = false;
			}
			else if (type == 2)
			{
				// A drag only starts once the finger moves 10 px vertically; until then the move
				// is dropped and a later release still counts as a click.
				if (Math.abs(y - lastY) < 10 && !dragged)
				{
					return;
				}
				dragged = true;
				screen.handleDrag(lastX, lastY, x, y);
				// Scroll step is the drag distance in tens of pixels: moving from y 100 up to 70
				// scrolls by 3.
				screen.scrollBy(2, (lastY - y) / 10);
				lastX = x;
				lastY = y;
			}
			// Reached on press, release and every accepted drag move.
			screen.pointerReleased(type, 0, x, y);
			if (type == 3 && !dragged)
			{
				screen.handleClickAt(x, y, false);
			}
		}
	}

	static Widget getPressTarget(ScreenInfo owner)
	{
		return owner.pressTarget;
	}

	static void setPressTarget(ScreenInfo owner, Widget target)
	{
		owner.pressTarget = target;
	}

	static boolean isKeyReleased(ScreenInfo owner)
	{
		// Also true before any press, since pressState starts at -1.
		return owner.pressState != 1;
	}

	static void setPressState(ScreenInfo owner, byte state)
	{
		owner.pressState = state;
	}

	static int getPressedKey(ScreenInfo owner)
	{
		return owner.pressedKey;
	}

	static int getPressedAction(ScreenInfo owner)
	{
		return owner.pressedAction;
	}

	static void cancelTimer(ScreenInfo owner)
	{
		if (owner.pressTimer != null)
		{
			owner.pressTimer.cancel();
			owner.pressTimer = null;
		}
	}

	private final class Surface extends Canvas
	{
		protected void paint(Graphics g)
		{
			ScreenInfo.this.paint(g);
		}

		protected void keyPressed(int keyCode)
		{
			keyEvent(keyCode, 1);
		}

		protected void keyRepeated(int keyCode)
		{
			keyEvent(keyCode, 2);
		}

		protected void keyReleased(int keyCode)
		{
			keyEvent(keyCode, 3);
		}

		protected void pointerPressed(int x, int y)
		{
			pointerEvent(x, y, 1);
		}

		protected void pointerDragged(int x, int y)
		{
			pointerEvent(x, y, 2);
		}

		protected void pointerReleased(int x, int y)
		{
			pointerEvent(x, y, 3);
		}

		protected void sizeChanged(int w, int h)
		{
			synchronized (lock)
			{
				if (current != null)
				{
					current.onResize();
				}
			}
		}
	}
}
