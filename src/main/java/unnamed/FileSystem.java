/*
 * Holds a process-wide extension filter and a directory-listing helper, and declares the storage
 * operations each subclass must supply. setExtensions fills the static extensions array that
 * matchesExtension reads, so every caller sees the filter set last. listDirectory chooses between
 * built-in entries and FileAccess listings by path, and adds the built-in roots to the root
 * listing when virtual paths are on. The abstract methods cover creating directories, sizing,
 * opening streams, closing and space queries.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class FileSystem {
	/**
	 * Lower-cased suffixes to accept, or null for no filter; it is shared by all instances and set
	 * only through setExtensions.
	 */
	static String[] extensions = null;

	public static void setExtensions(String filter) {
		// A null or blank filter clears the array, so matchesExtension then accepts every name.
		if (filter != null && filter.trim().length() > 0) {
			extensions = ByteUtils.split(filter.toLowerCase(), '|');
		} else {
			extensions = null;
		}

	}

	static final boolean matchesExtension(String filename) {
		// With no filter, or with a null name, every file passes.
		if (extensions != null && filename != null) {
			int extensionLoc = filename.lastIndexOf('.');
			if (extensionLoc < 0) {
				return false;
			} else {
				// The suffix keeps its dot and is lower-cased, so an entry written as '.jpg'
				// matches 'photo.JPG' and one written as 'jpg' never matches; for 'archive.tar.gz'
				// only '.gz' is compared.
				String extension = filename.substring(extensionLoc).toLowerCase();
				for (int i = 0; i < extensions.length; i++) {
					if (extension.compareTo(extensions[i]) == 0) {
						return true;
					}
				}

				return false;
			}
		} else {
			return true;
		}
	}

	public static final Vector listDirectory(String path, boolean showExtForFiles, boolean useVirtualPaths) throws SendException {
		Vector v;
		// "/BUILT/", and with virtual paths any path ending in "BUILT/", lists built-in files
		// instead of the file system. The virtual roots are added only to "/".
		if (path.equals("/BUILT/") || useVirtualPaths && path.endsWith("BUILT/")) {
			v = BuiltInFiles.list();
		} else {
			v = FileAccess.list(path, showExtForFiles);
			if (path.equals("/") && useVirtualPaths) {
				BuiltInFiles.addRoots(v);
			}
		}
		
		return v;
	}

	public abstract void createDirectory(String path);

	public abstract void setSize(String path, int size);

	public abstract OutputStream openOutputStream();

	public abstract InputStream openInputStream();

	public abstract void close();

	public abstract long getTotalSize();

	public abstract long getFreeSpace();

	public abstract long getUsedSpace();
}
