package unnamed;

/**
 * The meta reply (family 21, subtype 3): a LE short type, then the payload.
 */
public final class MetaReply extends Message
{
	private final byte[]	payload;

	public MetaReply(int family, int subtype, long requestId, byte[] data)
	{
		super(family, subtype, requestId, data);
		// data must hold at least the 2 type bytes; the payload is everything after them.
		payload = new byte[data.length - 2];
		System.arraycopy(data, 2, payload, 0, payload.length);
	}

	public final int getType()
	{
		// Little-endian: bytes 0xDA 0x07 give 2010.
		return (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
	}

	public final byte[] getPayload()
	{
		return payload;
	}
}
