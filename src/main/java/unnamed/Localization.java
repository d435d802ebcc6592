package unnamed;

/**
 * The program's texts are kept behind keys such as "R5"; no language table ships, so a key stands
 * for its own text.
 */
public final class Localization
{
	private Localization()
	{
	}

	public static String getString(String key)
	{
		// Any key, known or not, comes back unchanged.
		return key;
	}

	/**
	 * The key's text, marked with "..." when n is 1: the item opens more choices.
	 */
	public static String translateWithArg(String key, int n)
	{
		// Any n other than 1 leaves the text unmarked.
		return n == 1 ? getString(key) + "..." : getString(key);
	}
}
