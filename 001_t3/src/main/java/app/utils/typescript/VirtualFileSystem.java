package app.utils.typescript;

import java.util.Map;
import java.util.HashMap;

/**
 * An in-memory file system that holds file contents by file name, so that the V8
 * runtime can read files that do not exist on disk.
 * <p>
 * All files that the V8 runtime wants to access from memory must be installed in
 * this file system prior to accessing them.
 */
class VirtualFileSystem {

	/**
	 * HashMap keys are held strongly, so an entry stays in place until its file is deleted.
	 */
	private Map files = new HashMap<>();

	/**
	 * Instantiates a new VirtualFileSystem instance, which begins empty.
	 */
	public VirtualFileSystem() {

	}

	/**
	 * Returns true if a file with the given name exists in this virtual file system, false otherwise.
	 *
	 * @param fjson The name of the file to find out whether it exists.
	 * @return Whether the given filename exists or not.
	 */
	public boolean fileExists(String fjson) {
		// This only tests presence. An entry stored with a null value still counts as existing.
		return files.containsKey(fjson);
	}

	/**
	 * Retrieves the contents of the file with the given name.
	 *
	 * @param fjson The name of the file to retrieve the contents of.
	 * @return The file contents.
	 */
	public String readFile(String fjson) {
		// Returns null for a missing file. The cast assumes that only Strings are ever stored.
		return (String) files.get(fjson);
	}

	/**
	 * Writes the given contents into the file of the given filename.
	 *
	 * @param fjson     The file name of the file to write.
	 * @param contents The contents to write to the file with the filename.
	 */
	public void writeFile(String fjson, String contents) {
		// Overwrites any existing contents for the same name.
		files.put(fjson, contents);
	}

	/**
	 * Deletes a file with the given filename and its contents (if any).
	 *
	 * @param fjson The filename of the file to delete.
	 */
	public void deleteFile(String fjson) {
		// Removing a name that is not present does nothing.
		files.remove(fjson);
	}
}
