package unnamed;

/**
 * A failure the user is told of by its code and sub-code.
 */
public final class SendException extends Exception
{
	public final int	code;
	public final int	sub;

	public SendException(int code, int sub)
	{
		// For example, code 3 and sub 7 give the message "3.7".
		super(code + "." + sub);
		this.code = code;
		this.sub = sub;
	}

	public static void report(SendException e)
	{
		PopupMessage.show("E3", "#" + e.code + "." + e.sub);
	}
}
