/*
 * Stateless static helpers: string splitting, replacing and %n templates, clock and calendar text,
 * nearest-pixel image scaling, and packing and reading bytes in either order. Nothing is shared
 * between calls; the put methods fill the caller's array in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Byte, string, time and image helpers shared by the program.
 */
public final class ByteUtils
{
	private ByteUtils()
	{
	}

	/**
	 * Keeps empty parts: "a,,b" gives a, empty, b; "" gives one empty part; a trailing separator
	 * gives a trailing empty part.
	 */
	public static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
		{
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String replace(String text, String from, String to)
	{
		StringBuffer result = new StringBuffer();
		int start = 0;
		// Matches are found left to right without overlap, and the search resumes after each
		// match, so inserted text is never searched again.
		for (int at; (at = text.indexOf(from, start)) >= 0; start = at + from.length())
		{
			result.append(text.substring(start, at)).append(to);
		}
		return result.append(text.substring(start)).toString();
	}

	/**
	 * Puts values[i] in place of each "%" + (i + 1) of the template.
	 */
	public static String format(String[] values, String template)
	{
		// Backwards so that, with ten values, "%10" is replaced before "%1" could take its first
		// two characters.
		for (int i = values.length - 1; i >= 0; i--)
		{
			template = replace(template, "%" + (i + 1), values[i]);
		}
		return template;
	}

	/**
	 * The template fields: 1 today's date, 2 the time now.
	 */
	public static String field(int index)
	{
		long now = currentTime(false);
		// Any index other than 1 gives the time.
		return index == 1 ? formatTime(now, 2, false) : formatTime(now, 1, false);
	}

	public static long currentTime(boolean inSeconds)
	{
		long now = System.currentTimeMillis();
		return inSeconds ? now / 1000 : now;
	}

	private static String twoDigits(int n)
	{
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Mode 1 gives the time, 2 the date, 3 both.
	 */
	public static String formatTime(long time, int mode, boolean seconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		StringBuffer text = new StringBuffer();
		// Mode bits: 2 adds DD.MM.YYYY, 1 adds HH:MM, with a space between when both are set.
		if ((mode & 2) != 0)
		{
			// Calendar counts months from 0, hence the + 1.
			text.append(twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append('.').append(twoDigits(calendar.get(Calendar.MONTH) + 1)).append('.').append(calendar.get(Calendar.YEAR));
		}
		if ((mode & 1) != 0)
		{
			text.append(text.length() > 0 ? " " : "").append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(calendar.get(Calendar.MINUTE)));
			if (seconds)
			{
				text.append(':').append(twoDigits(calendar.get(Calendar.SECOND)));
			}
		}
		return text.toString();
	}

	public static boolean isToday(long time)
	{
		// Same day means the same local date text.
		return formatTime(time, 2, false).equals(formatTime(currentTime(false), 2, false));
	}

	/**
	 * A text headed by the quote mark came in as a quote.
	 */
	public static boolean isIncoming(String text)
	{
		return text != null && text.startsWith(">");
	}

	/**
	 * Nearest-pixel scaling to width x height.
	 */
	public static Image scaleImage(Image image, int width, int height, boolean processAlpha)
	{
		int w = image.getWidth(), h = image.getHeight();
		int[] source = new int[w * h];
		image.getRGB(source, 0, w, 0, 0, w, h);
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// Nearest pixel by integer scaling: halving a 100 px row, target x 10 reads source
				// x 20.
				target[y * width + x] = source[(y * h / height) * w + x * w / width];
			}
		}
		return Image.createRGBImage(target, width, height, processAlpha);
	}

	public static void putShort(byte[] data, int offset, int value, boolean bigEndian)
	{
		// Only the low 16 bits are kept: 0x1234 gives 12 34 big-endian, 34 12 little-endian.
		data[offset + (bigEndian ? 0 : 1)] = (byte) (value >> 8);
		data[offset + (bigEndian ? 1 : 0)] = (byte) value;
	}

	public static void putInt(byte[] data, int offset, long value, boolean bigEndian)
	{
		for (int i = 0; i < 4; i++)
		{
			// Byte i holds bits 8i to 8i+7; big-endian writes the lowest byte at offset + 3.
			data[offset + (bigEndian ? 3 - i : i)] = (byte) (value >> (8 * i));
		}
	}

	public static void putLength(byte[] data, int offset, int length)
	{
		// One byte: only the low 8 bits survive, so 300 is stored as 44.
		data[offset] = (byte) length;
	}

	public static int readShort(byte[] data, int offset)
	{
		// Big-endian and unsigned, 0 to 65535.
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	public static DataInputStream openStream(byte[] data, int offset)
	{
		// The stream covers the array from offset to its end.
		return new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
	}

	public static int readShort(DataInputStream in, boolean bigEndian) throws IOException
	{
		int first = in.readUnsignedByte(), second = in.readUnsignedByte();
		return bigEndian ? (first << 8) | second : (second << 8) | first;
	}

	public static long readInt(DataInputStream in, boolean bigEndian) throws IOException
	{
		// Both halves use the same order: little-endian bytes 01 02 03 04 read 0x0201 then 0x0403,
		// giving 0x04030201.
		long high = readShort(in, bigEndian), low = readShort(in, bigEndian);
		return bigEndian ? (high << 16) | low : (low << 16) | high;
	}

	/**
	 * A little-endian length, then that many bytes of text.
	 */
	public static String readString(DataInputStream in) throws IOException
	{
		// The length is unsigned, so up to 65535 bytes.
		byte[] data = new byte[readShort(in, false)];
		in.readFully(data);
		return TextCodec.decodeRange(data, 0, data.length);
	}
}
