package unnamed;

/**
 * The meta request (family 21, subtype 2) with its own request id. Data: flags (LE short), the
 * sender id (one length byte, then its bytes), type (LE short), extra (one length byte, then its
 * bytes), then the request data.
 */
public final class OutgoingPacket extends Packet
{
	/**
	 * Each packet takes the next id, so the first one sent is 0x101.
	 */
	private static long	lastId	= 0x100;

	public OutgoingPacket(int flags, String accountId, int type, byte[] extra, byte[] data)
	{
		super(21, 2, nextId(), build(flags, accountId.getBytes(), type, extra, data));
	}

	private static synchronized long nextId()
	{
		// Synchronized so packets built on different threads never share an id.
		return ++lastId;
	}

	private static byte[] build(int flags, byte[] id, int type, byte[] extra, byte[] data)
	{
		// 6 fixed bytes: flags 2, two length bytes, type 2. Sender "abc", no extra and 6 data
		// bytes give 15.
		byte[] out = new byte[6 + id.length + extra.length + data.length];
		ByteUtils.putShort(out, 0, flags, false);
		ByteUtils.putLength(out, 2, id.length);
		System.arraycopy(id, 0, out, 3, id.length);
		int at = 3 + id.length;
		ByteUtils.putShort(out, at, type, false);
		ByteUtils.putLength(out, at + 2, extra.length);
		System.arraycopy(extra, 0, out, at + 3, extra.length);
		System.arraycopy(data, 0, out, at + 3 + extra.length, data.length);
		return out;
	}
}
