package unnamed;

/**
 * One request waiting in CommandQueue: its type, the session or key it is about and an argument.
 */
final class QueuedCommand
{
	final int		type;
	final Object	target;
	final Object	argument;

	QueuedCommand(CommandQueue queue, int type, Object target, Object argument)
	{
		this.type = type;
		this.target = target;
		this.argument = argument;
	}
}
