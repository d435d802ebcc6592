package unnamed;

/**
 * An item of a session (a message, a resource) with its name or text; the strip icons holds the
 * item icons.
 */
public class DataSource
{
	/**
	 * This field is not final because GameClient.refreshImages reloads it.
	 */
	public static ImageStrip	icons	= ImageStrip.load("/m.png");

	private final String	name;

	/**
	 * Only the name is kept. value, id and flags are not stored.
	 */
	public DataSource(long value, String id, String name, int flags)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * The text a session row shows for this item.
	 */
	public String getDescription()
	{
		return name;
	}
}
