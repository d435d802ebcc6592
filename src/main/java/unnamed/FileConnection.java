package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * One file over JSR-75. setSize(path, mode) opens the file at "/root/dir/file", read-only for
 * mode 0, else for reading and writing; failures come as RuntimeException. A file in the
 * virtual folder "/BUILT/" is read from the resource store.
 */
public final class FileConnection extends FileSystem
{
	private javax.microedition.io.file.FileConnection	connection;
	private InputStream									in;
	private OutputStream								out;
	private String										builtInPath;

	private static RuntimeException fail(Exception e)
	{
		return new RuntimeException(e.toString());
	}

	public void setSize(String path, int mode)
	{
		// Closing first releases the previous file before the next one opens.
		close();
		if (path.startsWith("/BUILT/"))
		{
			// The leading slash is kept: "/BUILT/a.png" becomes "/a.png".
			builtInPath = path.substring(6);
			return;
		}
		try
		{
			connection = FileAccess.open(path, mode == 0 ? Connector.READ : Connector.READ_WRITE);
		}
		catch (Exception e)
		{
			throw fail(e);
		}
	}

	public InputStream openInputStream()
	{
		try
		{
			// The stream is remembered so close can release it.
			return in = builtInPath != null ? ResourceLoader.open(builtInPath) : connection.openInputStream();
		}
		catch (Exception e)
		{
			throw fail(e);
		}
	}

	/**
	 * Creates the file when it is missing and writes it from its start.
	 */
	public OutputStream openOutputStream()
	{
		try
		{
			// This needs setSize on a path outside "/BUILT/" with a mode other than 0. Otherwise
			// it fails with the RuntimeException.
			if (!connection.exists())
			{
				connection.create();
			}
			return out = connection.openOutputStream();
		}
		catch (Exception e)
		{
			throw fail(e);
		}
	}

	public void close()
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Exception ignored)
		{
		}
		in = null;
		out = null;
		connection = null;
		builtInPath = null;
	}

	public void createDirectory(String path)
	{
		// Mode 1 opens for writing, which mkdir needs. The finally releases the connection on
		// failure too.
		setSize(path, 1);
		try
		{
			connection.mkdir();
		}
		catch (Exception e)
		{
			throw fail(e);
		}
		finally
		{
			close();
		}
	}

	/**
	 * These three need a file opened outside "/BUILT/". A built-in file has no connection.
	 */
	public long getTotalSize()
	{
		return connection.totalSize();
	}

	public long getFreeSpace()
	{
		return connection.availableSize();
	}

	public long getUsedSpace()
	{
		return connection.usedSize();
	}
}
