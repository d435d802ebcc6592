/*
 * Sets MicroEmulator up once per JVM with a no-UI display component, J2SE input, fonts and device
 * display, RMS in memory and the JSR-75 file root under target/fsroot. It then starts the Launcher
 * MIDlet and waits for the main list. The static fields keep the MIDlet, its access object, the
 * display component and the last platform request for the helpers. Key, tap and command helpers
 * end with settle, which queues a callSerially marker and polls until it has run. All waits poll
 * every 20 ms and throw an AssertionError after 5 seconds.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets MicroEmulator up once per test JVM, headless, with RMS in memory and the JSR-75 file root
 * under target/, starts the Launcher MIDlet and drives it.
 */
final class Emu
{
	static File			fsRoot;
	static Launcher		midlet;
	static MIDletAccess	access;
	static String		lastRequest;
	static NoUiDisplayComponent	screen;

	static synchronized void setUp()
	{
		// Only the first call sets up; the method is synchronized so two classes starting together
		// cannot both build an emulator.
		if (midlet != null)
		{
			return;
		}
		fsRoot = new File("target/fsroot").getAbsoluteFile();
		// The "c" folder gives the file root a "c/" entry, which the file browser tests list and
		// enter.
		new File(fsRoot, "c").mkdirs();
		// Kept in the static field so pixel() can read the painted image.
		NoUiDisplayComponent display = screen = new NoUiDisplayComponent();
		J2SEInputMethod input = new J2SEInputMethod();
		EmulatorContext context = new EmulatorContext()
		{
			private final J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final J2SEFontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return display;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				// Resources come from the test classpath; a leading slash is added so relative
				// names resolve from its root.
				return Emu.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			// Requests are recorded, not opened; returning false tells the MIDlet it need not exit
			// first.
			public boolean platformRequest(String url)
			{
				lastRequest = url;
				return false;
			}
		};
		Common common = new Common(context);
		ArrayList<String> params = new ArrayList<>();
		// "--rms memory" keeps record stores in memory, so saved settings do not outlive the JVM.
		params.add("--rms");
		params.add("memory");
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		Map<String, String> fs = new HashMap<>();
		fs.put("fsRoot", fsRoot.getPath());
		// Registers the JSR-75 file system with fsRoot as its root.
		new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
		// The emulator's own launcher stands as the current MIDlet while Launcher is built and
		// started; the real MIDlet takes its place afterwards.
		MIDletBridge.setCurrentMIDlet(common.getLauncher());
		midlet = new Launcher();
		access = MIDletBridge.getMIDletAccess(midlet);
		try
		{
			access.startApp();
		}
		catch (Exception e)
		{
			// startApp's checked exceptions are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
		MIDletBridge.setCurrentMIDlet(midlet);
		waitFor(() -> ScreenInfo.getCurrentScreen() == GameClient.getInstance() && shown() != null);
	}

	static void waitFor(BooleanSupplier condition)
	{
		// Polls every 20 ms and throws an AssertionError, which JUnit reports as a failure, after
		// 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static DisplayAccess display()
	{
		return access.getDisplayAccess();
	}

	static Displayable shown()
	{
		return display().getCurrent();
	}

	/**
	 * A press and release of a raw key code, as the phone sends it.
	 */
	static void key(int rawCode)
	{
		display().keyPressed(rawCode);
		display().keyReleased(rawCode);
		settle();
	}

	/**
	 * Waits until the events sent so far have been handled.
	 */
	static void settle()
	{
		boolean[] done = new boolean[1];
		// callSerially runs only after the events queued before it, so once the flag is set, the
		// earlier presses have been handled.
		javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(() -> done[0] = true);
		waitFor(() -> done[0]);
	}

	/**
	 * The colour of a pixel of the painted canvas, once the pending paints are done.
	 */
	static int pixel(int x, int y)
	{
		// Forces a paint before reading; the mask drops the alpha byte so results compare with
		// plain 0xRRGGBB values.
		display().repaint();
		display().serviceRepaints();
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) screen.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	static void tap(int x, int y)
	{
		// A press and release at the same point, then settle.
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}
}
