package unnamed;

/**
 * The program's clipboard: the last copied text and the title it came from.
 */
public final class Clipboard
{
	private static String	title;
	private static String	text;

	private Clipboard()
	{
	}

	public static void setText(String title, String text)
	{
		Clipboard.title = title;
		Clipboard.text = text;
	}

	/**
	 * The copied text, or as a quote: the title line, then each line prefixed "> ". null when
	 * nothing is copied.
	 */
	public static String getText(boolean quoted)
	{
		// Empty text counts as nothing copied.
		if (text == null || text.length() == 0)
		{
			return null;
		}
		if (!quoted)
		{
			return text;
		}
		StringBuffer quote = new StringBuffer();
		if (title != null && title.length() > 0)
		{
			quote.append(title).append(":\n");
		}
		// Every line gets "> ": title T and text "a\nb" give "T:\n> a\n> b\n".
		quote.append("> ");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			quote.append(c);
			if (c == '\n')
			{
				quote.append("> ");
			}
		}
		return quote.append('\n').toString();
	}
}
