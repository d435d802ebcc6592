package unnamed;

/**
 * An outgoing packet: family, subtype, request id and data, framed by Account.
 */
public class Packet
{
	final int		family;
	final int		subtype;
	/**
	 * OutgoingPacket fills this from its own counter, and replies are matched on it.
	 */
	final long		requestId;
	final byte[]	data;

	public Packet(int family, int subtype, long requestId, byte[] data)
	{
		this.family = family;
		this.subtype = subtype;
		this.requestId = requestId;
		this.data = data;
	}
}
