/*
 * Keeps the connection list through the base store, plus a separate file of recently used
 * connections in the roaming directory; both are encoded by ZipConnectionStorage. The read-only
 * flag makes every save here log a warning and return without writing. The recent list is never
 * cached: each call reads the file again. So remapAttributes and migrateKeyStore load the whole
 * list, change it and write it back. Public methods that touch the recent file are synchronized,
 * so that load-then-save sequence does not interleave with another thread's.
 */
package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionNode;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.AppPaths;
import t3.utils.keystore.SslSettingsChange;

/**
 * The MongoDB connections of the connection manager and the list of recently used connections.
 */
public class ConnectionStore extends AbstractConnectionStore {

	/**
	 * File names are prefix, version number and suffix, e.g. "connections.v" + 19 + ".list" gives
	 * "connections.v19.list".
	 */
	private static final String PREFIX = "connections.v";
	private static final String RECENT_PREFIX = "recentconnections.v";
	private static final String SUFFIX = ".list";

	private final boolean readOnly;

	/**
	 * @param readOnly true to only read the stored connections; saving is then refused
	 */
	public ConnectionStore(boolean readOnly) {
		this(null, readOnly);
	}

	public ConnectionStore(Shell shell, boolean readOnly) {
		super(shell, PREFIX, SUFFIX);
		this.readOnly = readOnly;
	}

	@Override
	public ConnectionCodec getCodec() {
		return new ZipConnectionStorage();
	}

	@Override
	protected String getUpgradeMessage() {
		return "The format of the connection settings has changed in a newer version of this " +
				"application. You may still use this version but you won't be able to see any " +
				"changes made with the newer version.";
	}

	@Override
	protected Map getLegacyFiles() {
		Map legacyFiles = new LinkedHashMap();
		// legacy list files, newest version first
		for (int i = VERSION - 1; i >= 19; i--) {
			// With VERSION 22 this maps the paths of v21, v20 and v19 in that order, which the
			// LinkedHashMap keeps; if VERSION is 19 or lower the loop adds nothing and the map is
			// empty.
			legacyFiles.put(AppPaths.resolveInRoamingDirectoryOf(PREFIX + i + SUFFIX), new ZipConnectionStorage());
		}
		return legacyFiles;
	}

	@Override
	protected void importLegacyConnections(List connections) {
		// the legacy files were written with the default key store
		SslSettingsChange from = SslSettingsChange.getDefault();
		SslSettingsChange to = SslSettingsChange.getInstance();
		// This compares instances, not contents; when both are the same instance the secrets are
		// left as they were read.
		if (from != to) {
			for (Object c : connections) {
				((ConnectionNode) c).migrate(from, to);
			}
		}
	}

	@Override
	public synchronized void saveConnections(List connections) {
		// Checked before delegating, so the base store never writes while the flag is set.
		if (readOnly) {
			Logger.warn("Connections not saved: the store is read-only");
			return;
		}
		super.saveConnections(connections);
	}

	private Path getRecentPath() {
		return AppPaths.resolveInRoamingDirectoryOf(RECENT_PREFIX + VERSION + SUFFIX);
	}

	public synchronized List<MongoConnectionInfo> loadRecentConnections() {
		Path path = getRecentPath();
		List<MongoConnectionInfo> result = new ArrayList<>();
		// A missing directory or a missing file both give an empty list rather than an error.
		if (path == null || !Files.exists(path)) {
			return result;
		}
		try {
			List parsed = getCodec().parse(Files.readAllBytes(path));
			if (parsed != null) {
				for (Object o : parsed) {
					// Only MongoConnectionInfo entries are kept; any other object the codec
					// returns is dropped.
					if (o instanceof MongoConnectionInfo) {
						result.add((MongoConnectionInfo) o);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// On failure the list holds whatever was collected before it, which is empty when
			// parsing itself failed.
			Logger.error(e, "Failed to read recent connections from {0}", path);
		}
		return result;
	}

	public synchronized void saveRecentConnections(List connections) {
		if (readOnly) {
			Logger.warn("Recent connections not saved: the store is read-only");
			return;
		}
		Path path = getRecentPath();
		if (path == null) {
			Logger.error("No directory to save recent connections to");
			return;
		}
		try {
			// The storage info is the current version number as UTF-8 text, e.g. "22".
			byte[] storageInfo = String.valueOf(VERSION).getBytes(StandardCharsets.UTF_8);
			byte[] bytes = getCodec().encode(new ArrayList<>(connections), storageInfo);
			// Writing to a sibling ".tmp" file and then moving it over the target means a failed
			// write leaves the previous list in place; if the file system cannot move atomically,
			// the move throws and the error is logged.
			Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
			Files.write(tmp, bytes);
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Failed to save recent connections to {0}", path);
		}
	}

	public List<MongoConnectionInfo> getRecentConnections() {
		return loadRecentConnections();
	}

	public void setRecentConnections(List connections) {
		saveRecentConnections(connections);
	}

	/** The recent list refers to connections by id, so its entries follow the new id. */
	@Override
	public synchronized void remapAttributes(UUID from, UUID to) {
		List<MongoConnectionInfo> recent = loadRecentConnections();
		boolean changed = false;
		for (MongoConnectionInfo info : recent) {
			// Objects.equals also matches entries whose id is null when from is null.
			if (Objects.equals(info.getId(), from)) {
				info.setId(to);
				changed = true;
			}
		}
		// The file is rewritten only when at least one entry changed.
		if (changed) {
			saveRecentConnections(recent);
		}
	}

	@Override
	public synchronized void migrateKeyStore(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
		super.migrateKeyStore(oldKeyStore, newKeyStore);
		// The recent list is re-encrypted and saved even when it is empty; in read-only mode that
		// save is refused.
		List<MongoConnectionInfo> recent = loadRecentConnections();
		recent.forEach(c -> c.migrate(oldKeyStore, newKeyStore));
		saveRecentConnections(recent);
	}
}
