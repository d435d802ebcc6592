package unnamed;

/**
 * Told of the path the file browser picked: a file, or a folder in read-only mode.
 */
public interface MessageListener
{
	public void onMessage(String path);

	public void onError(String path);
}
