package app.utils.typescript;

import com.eclipsesource.v8.V8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import t3.utils.ConnectionConvertible;

/**
 * Object containing lib functions exposed to the V8 runtime via registerJavaMethod.
 */
class TypeScriptEngine$LibFunctions implements ConnectionConvertible {

	/**
	 * This is the engine's shared in-memory file system, checked before the disk and the
	 * classpath.
	 */
	private VirtualFileSystem virtualFileSystem;

	TypeScriptEngine$LibFunctions(VirtualFileSystem virtualFileSystem) {
		this.virtualFileSystem = virtualFileSystem;
	}

	/**
	 * Returns the JVM's working directory, not the engine's temporary directory.
	 */
	public Object currentWorkingDirectory() {
		return System.getProperty("user.dir");
	}

	/**
	 * Lookup order: the in-memory file first, then a file on disk, then a packaged resource. If
	 * none is found, the result is undefined instead of an exception.
	 */
	public Object readFileContents(String fileName) {
		// first check the virtual FS
		if (virtualFileSystem.fileExists(fileName)) {
			// file exists in virtual FS, read and return it
			return virtualFileSystem.readFile(fileName);
		}

		// Any path on disk is readable through this method. A relative name resolves against
		// user.dir.
		try {
			// check if it's a real file.
			File file = new File(fileName);
			if (file.exists())
				return FileUtils.readFileToString(file, "UTF-8");

			// check if it's part of the resource files
			InputStream stream = TypeScriptEngine.class.getResourceAsStream("/t3/utils/typescript/" + fileName);
			if (stream != null) {
				StringWriter writer = new StringWriter();
				IOUtils.copy(stream, writer, "UTF-8");

				return writer.toString();
			}
		} catch (IOException e) {
			// ignore, just return undefined
		}

		// return V8.getUndefined() in order to tell the caller that we failed.
		return V8.getUndefined();
	}
}
