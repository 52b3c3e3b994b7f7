package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionNode;
import t3.utils.AppPaths;
import t3.utils.keystore.SslSettingsChange;

/**
 * A list of connections kept in a versioned file of the roaming directory (prefix + version +
 * suffix). When the current file does not exist yet, the newest legacy file is imported once.
 */
public abstract class AbstractConnectionStore {

	/** Version of the file written by this store. */
	protected static final int VERSION = 30;

	/** Newer versions looked for when telling the user about a newer format. */
	private static final int NEWER_VERSIONS = 10;

	/**
	 * Shared by all stores, so the newer-version dialog appears at most once per prefix for the
	 * whole run, not once per load.
	 */
	private static final Set<String> warnedPrefixes = Collections.synchronizedSet(new HashSet<>());

	protected final Shell shell;
	private final String prefix;
	private final String suffix;

	/** Connections read by {@link #needsConversion()} and {@link #convert}, written by {@link #save()}. */
	private List<ConnectionNode> pending;

	protected AbstractConnectionStore(Shell shell, String prefix, String suffix) {
		this.shell = shell;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public abstract ConnectionCodec getCodec();

	/** Told to the user when a newer application has written a newer file. */
	protected abstract String getUpgradeMessage();

	/** Older files with their codecs, newest first. */
	protected abstract Map getLegacyFiles();

	/** Brings connections read from a legacy file up to date before they are stored. */
	protected abstract void importLegacyConnections(List connections);

	protected Path getPath() {
		// Example: prefix "connections.v", VERSION 30 and suffix ".list" give
		// "connections.v30.list". Null when there is no roaming directory.
		return AppPaths.resolveInRoamingDirectoryOf(prefix + VERSION + suffix);
	}

	public boolean exists2() {
		Path path = getPath();
		return path != null && Files.exists(path);
	}

	public synchronized List<ConnectionNode> loadConnections() {
		warnAboutNewerVersion();
		Path path = getPath();
		if (path != null && Files.exists(path)) {
			List<ConnectionNode> connections = read(path, getCodec());
			// Null means unreadable, unlike an empty list read successfully.
			if (connections != null) {
				return connections;
			}
			try {
				// The next save replaces the unreadable file, so a copy is kept first; the caller
				// then gets an empty list and no legacy import.
				Files.copy(path, path.resolveSibling(path.getFileName() + ".unreadable"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Failed to keep a copy of {0}", path);
			}
			return new ArrayList<>();
		}
		// Legacy files are imported only when the current file is absent; saving the import at
		// once makes it happen only once.
		List<ConnectionNode> imported = importFromLegacyFiles();
		if (imported != null) {
			saveConnections(imported);
			return imported;
		}
		return new ArrayList<>();
	}

	public synchronized void saveConnections(List connections) {
		Path path = getPath();
		if (path == null) {
			Logger.error("No directory to save connections to");
			return;
		}
		try {
			// The storage info is the version as text, e.g. "30".
			byte[] storageInfo = String.valueOf(VERSION).getBytes(StandardCharsets.UTF_8);
			byte[] bytes = getCodec().encode(new ArrayList<>(connections), storageInfo);
			// Writing a sibling temporary file and moving it over the target leaves the old file
			// whole if writing fails; a failed or unsupported atomic move is logged and the old
			// file stays.
			Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
			Files.write(tmp, bytes);
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Failed to save connections to {0}", path);
		}
	}

	/**
	 * Loads the connections, lets the editor change them by id and saves them in their new
	 * order.
	 */
	public synchronized void editConnections(Consumer<OrderedConnectionMap> editor) {
		OrderedConnectionMap map = new OrderedConnectionMap(this);
		for (ConnectionNode node : loadConnections()) {
			map.put(node.getId(), node);
		}
		editor.accept(map);
		// Saved in the map's order; connections the editor removed from the map are dropped from
		// the file.
		saveConnections(new ArrayList<>(map.values()));
	}

	/**
	 * Moves what is kept under the connection id {@code from} to the id {@code to}. A plain
	 * connection list keeps nothing else under a connection id.
	 */
	public void remapAttributes(UUID from, UUID to) {
	}

	public boolean hasLegacyFiles() {
		// Keys are null when there is no roaming directory; those are skipped.
		return getLegacyFiles().keySet().stream().anyMatch(p -> p != null && Files.exists((Path) p));
	}

	public void deleteLegacyFiles() {
		for (Object p : getLegacyFiles().keySet()) {
			try {
				if (p != null) {
					// A failed deletion is logged and the remaining files are still tried.
					Files.deleteIfExists((Path) p);
				}
			} catch (IOException e) {
				Logger.warn(e, "Failed to delete legacy connection file {0}", p);
			}
		}
	}

	/** Encrypts the stored secrets again, from the old key store to the new one. */
	public synchronized void migrateKeyStore(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
		List<ConnectionNode> connections = loadConnections();
		connections.forEach(c -> c.migrate(oldKeyStore, newKeyStore));
		saveConnections(connections);
	}

	/** True when there are stored connections whose secrets must be converted. */
	public synchronized boolean needsConversion() {
		// The loaded list is kept so convert changes these same objects and save writes them back.
		pending = loadConnections();
		return !pending.isEmpty();
	}

	public synchronized void convert(SslSettingsChange from, SslSettingsChange to) {
		// Convert without a preceding needsConversion loads the connections itself.
		if (pending == null) {
			pending = loadConnections();
		}
		pending.forEach(c -> c.migrate(from, to));
	}

	public synchronized void save() {
		if (pending != null) {
			saveConnections(pending);
			// Cleared after saving, so a second save writes nothing and a later convert reloads.
			pending = null;
		}
	}

	private List<ConnectionNode> importFromLegacyFiles() {
		for (Object entry : getLegacyFiles().entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			Path path = (Path) e.getKey();
			// Files are tried in map order, newest first; the first readable one wins.
			if (path == null || !Files.exists(path)) {
				continue;
			}
			List<ConnectionNode> connections = read(path, (ConnectionCodec) e.getValue());
			// An unreadable legacy file falls through to the next older one.
			if (connections != null) {
				Logger.info("Importing {0} connections from {1}", connections.size(), path);
				importLegacyConnections(connections);
				return connections;
			}
		}
		// Null means no legacy file existed or could be read.
		return null;
	}

	private static List<ConnectionNode> read(Path path, ConnectionCodec codec) {
		try {
			List parsed = codec.parse(Files.readAllBytes(path));
			List<ConnectionNode> connections = new ArrayList<>();
			// A null parse result reads as an empty list; elements that are not connection nodes
			// are dropped.
			if (parsed != null) {
				for (Object o : parsed) {
					if (o instanceof ConnectionNode) {
						connections.add((ConnectionNode) o);
					}
				}
			}
			return connections;
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Failed to read connections from {0}", path);
			return null;
		}
	}

	private void warnAboutNewerVersion() {
		// Without a usable shell no dialog can be shown, so nothing is checked.
		if (shell == null || shell.isDisposed() || warnedPrefixes.contains(prefix)) {
			return;
		}
		// With VERSION 30 and NEWER_VERSIONS 10 this looks for versions 31 to 40.
		for (int v = VERSION + 1; v <= VERSION + NEWER_VERSIONS; v++) {
			Path newer = AppPaths.resolveInRoamingDirectoryOf(prefix + v + suffix);
			if (newer != null && Files.exists(newer)) {
				// Marked before the dialog opens, so loads during the dialog do not show it again.
				warnedPrefixes.add(prefix);
				MessageDialog.openInformation(shell, "Connection Settings", getUpgradeMessage());
				return;
			}
		}
	}

	@Override
	public String toString() {
		return Objects.toString(getPath());
	}
}
