/*
 * Keeps a name-to-secret map in an XML file read and written with XStream. It is loaded lazily on
 * first use and then cached in credentials. convert re-encrypts each cached secret in memory, so
 * save must follow for the change to reach the file.
 */
package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import t3.utils.AppPaths;
import t3.utils.Serialization;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;

/**
 * Saved credentials (name to secret) in the roaming directory.
 */
public class CredentialStore {

	private static final String FILE_NAME = "credentials.v1.xml";

	private static final XStream xstream = Serialization.createXStream();

	/**
	 * Null until the first load; from then on it is the cache every method works on.
	 */
	private Map<String, SecretChars> credentials;

	private Path getPath() {
		return AppPaths.resolveInRoamingDirectoryOf(FILE_NAME);
	}

	public boolean exists2() {
		Path p = getPath();
		return p != null && Files.exists(p);
	}

	@SuppressWarnings("unchecked")
	private Map<String, SecretChars> load() {
		// The file is read at most once per instance; after a failed read the cache stays an empty
		// map, and a later save writes that empty map.
		if (credentials == null) {
			credentials = new LinkedHashMap<>();
			if (exists2()) {
				try {
					Object read = xstream.fromXML(new String(Files.readAllBytes(getPath()), "UTF-8"));
					// Content that does not deserialize to a Map is ignored, leaving the cache
					// empty.
					if (read instanceof Map) {
						credentials.putAll((Map<String, SecretChars>) read);
					}
				} catch (IOException | RuntimeException e) {
					Logger.error(e, "Failed to read credentials");
				}
			}
		}
		return credentials;
	}

	public boolean needsConversion() {
		return !load().isEmpty();
	}

	public void convert(SslSettingsChange from, SslSettingsChange to) {
		// replaceAll swaps each value in place, so names and their order are kept.
		load().replaceAll((name, secret) -> SslSettingsChange.migrate(secret, from, to));
	}

	public void save() {
		Path p = getPath();
		if (p == null) {
			Logger.error("No directory to save credentials to");
			return;
		}
		try {
			// This overwrites the file directly, with no temporary file in between.
			Files.write(p, xstream.toXML(new LinkedHashMap<>(load())).getBytes("UTF-8"));
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Failed to save credentials");
		}
	}
}
