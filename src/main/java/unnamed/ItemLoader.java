/*
 * Sends one meta request for each tag that parses as a number and matches replies to tags by
 * request id through pending. The answered count covers both replies and skipped tags, so hasReply
 * can compare it with the number of tags. A reply is turned into a row only when its payload
 * starts with code 260 and a zero byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Asks the server for the short info of each tag; each answer with a nick adds a row to the list,
 * shown once every tag is answered or 20 s have passed.
 */
final class ItemLoader extends Task
{
	private final ItemList	list;
	private final String[]	tags;
	private final Hashtable	pending		= new Hashtable();
	private final long		createdAt	= System.currentTimeMillis();
	private int				answered;

	ItemLoader(ItemList list, String[] tags)
	{
		this.list = list;
		this.tags = tags;
	}

	public final synchronized void send()
	{
		for (int i = 0; i < tags.length; i++)
		{
			// The payload is the LE short 1210 followed by the tag as a 4-byte LE number, 6 bytes
			// in all.
			byte[] payload = new byte[6];
			ByteUtils.putShort(payload, 0, 1210, false);
			try
			{
				ByteUtils.putInt(payload, 2, Long.parseLong(tags[i]), false);
			}
			catch (NumberFormatException e)
			{
				// A tag that is not a number is counted as answered at once; otherwise hasReply
				// could never reach tags.length.
				answered++;
				continue;
			}
			OutgoingPacket packet = new OutgoingPacket(0, account.getId(), 2000, new byte[0], payload);
			pending.put(new Long(packet.requestId), tags[i]);
			sendPacket(packet);
		}
	}

	public final synchronized boolean isAcceptable(Message message)
	{
		Long id = new Long(message.requestId);
		if (!(message instanceof MetaReply) || ((MetaReply) message).getType() != 2010 || !pending.containsKey(id))
		{
			return false;
		}
		// Removing the id means a second reply with the same request id is refused. A reply that
		// fails to parse still counts as answered.
		String tag = (String) pending.remove(id);
		answered++;
		try
		{
			DataInputStream is = ByteUtils.openStream(((MetaReply) message).getPayload(), 0);
			if (ByteUtils.readShort(is, false) == 260 && is.readByte() == 0)
			{
				list.items.addElement(new ListItem(tag, ByteUtils.readString(is), null));
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}

	public final synchronized boolean hasReply()
	{
		return answered >= tags.length;
	}

	public final boolean isExpired()
	{
		return createdAt + 20000 < System.currentTimeMillis();
	}

	protected final void onDone()
	{
		list.view.screen.open(list.items);
	}
}
