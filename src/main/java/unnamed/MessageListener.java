package unnamed;

/**
 * Told of the path the file browser picked: a file, or a folder in read-only mode.
 */
public interface MessageListener
{
	public void onFilePicked(String path);

	/**
	 * Gets a folder, and only in read-only mode.
	 */
	public void onFolderPicked(String path);
}
