/*
 * A Task that sends a six-byte request, a short code followed by the account id, and collects
 * replies. MetaReply messages of type 2010 whose payload starts with id 260 carry a string, which
 * is added to the Registry. Accepted replies are counted for hasReply, and the waiter expires 20
 * seconds after it is constructed.
 */
package unnamed;

import java.io.DataInputStream;

public final class ReplyWaiter extends Task
{

	private long	createdAt;
	private int		replyCount	= 0;

	public ReplyWaiter()
	{
		createdAt = System.currentTimeMillis();
	}

	public final void send()
	{
		byte[] payload = new byte[6];
		ByteUtils.putShort(payload, 0, 1210, false);
		// The account id must parse as a number, or this throws NumberFormatException.
		ByteUtils.putInt(payload, 2, Long.parseLong(super.account.getId()), false);
		sendPacket(new OutgoingPacket(0, super.account.getId(), 2000, new byte[0], payload));
	}

	public final boolean isAcceptable(Message message)
	{
		if (message instanceof MetaReply)
		{
			MetaReply packet = (MetaReply) message;
			if (packet.getType() != 2010)
			{
				return false;
			}

			DataInputStream is = ByteUtils.openStream(packet.getPayload(), 0);
			try
			{
				int msgId = ByteUtils.readShort(is, false);
				// One byte after the id is read and discarded.
				is.readByte();
				String text;

				switch (msgId)
				{
					case 260:
					{
						text = ByteUtils.readString(is);
						Registry.getInstance().add(text);
						replyCount++;
						return true;
					}
				}
			}
			catch (Exception ex)
			{
				// ignore
			}
		}

		// Other messages and malformed payloads, whose read errors are swallowed above, are not
		// accepted.
		return false;
	}

	public final boolean hasReply()
	{
		return replyCount > 0;
	}

	public final boolean isExpired()
	{
		return ((createdAt + 20000) < System.currentTimeMillis());
	}
}
