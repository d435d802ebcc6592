package unnamed;

/**
 * An incoming packet as Account reads it.
 */
public class Message
{
	final int		family;
	final int		subtype;
	/**
	 * Equals the id of the request it answers; ItemLoader matches replies on it.
	 */
	final long		requestId;
	final byte[]	data;

	public Message(int family, int subtype, long requestId, byte[] data)
	{
		this.family = family;
		this.subtype = subtype;
		this.requestId = requestId;
		this.data = data;
	}
}
