/*
 * Reliable, unqueued task that sends a path in packet 19/22: a leading length byte written by
 * putLength, then the encoded bytes. It accepts no reply message.
 */
package unnamed;

public final class PathMessage extends Task
{

	private String path;

	public PathMessage(String path)
	{
		this.path = path;
	}

	public final void send()
	{
		byte[] nameData = TextCodec.encodeDefault(path);
		byte[] data = new byte[1 + nameData.length];
		
		ByteUtils.putLength(data, 0, nameData.length);
		System.arraycopy(nameData, 0, data, 1, nameData.length);
		
		sendPacket(new Packet(19, 22, 3L,
			data));
	}

	public final boolean isAcceptable(Message message)
	{
		return false;
	}

	public final boolean isReliable()
	{
		return true;
	}

	public final boolean isQueued()
	{
		return false;
	}

}
