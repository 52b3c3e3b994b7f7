/*
 * Finds the connection files of versions 18 down to 1 in the application directory, so they can be
 * checked for, deleted, or re-encrypted for a new key store. Each method lists the paths again and
 * skips files that do not exist. A failure on one file is logged and the loop goes on with the
 * rest.
 */
package t3.utils.connman.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionNode;
import t3.utils.AppPaths;
import t3.utils.keystore.SslSettingsChange;

/**
 * The connection files older versions kept in the application directory, before the connections
 * moved to the roaming directory.
 */
public class LegacyConnectionStore {

	private static final String PREFIX = "connections.v";
	private static final String SUFFIX = ".list";
	private static final int OLDEST = 1;
	/**
	 * Versions 19 and later are handled by ConnectionStore in the roaming directory.
	 */
	private static final int NEWEST = 18;

	private final Shell shell;

	public LegacyConnectionStore() {
		this(null);
	}

	public LegacyConnectionStore(Shell shell) {
		this.shell = shell;
	}

	private List<Path> getFiles() {
		List<Path> files = new ArrayList<>();
		// Newest version first; a path that cannot be resolved is left out.
		for (int i = NEWEST; i >= OLDEST; i--) {
			Path p = AppPaths.resolveInAppDirectory(PREFIX + i + SUFFIX);
			if (p != null) {
				files.add(p);
			}
		}
		return files;
	}

	public boolean hasLegacyFiles() {
		return getFiles().stream().anyMatch(Files::exists);
	}

	public void deleteLegacyFiles() {
		for (Path p : getFiles()) {
			try {
				// deleteIfExists makes a missing file a no-op; other I/O errors are only logged.
				Files.deleteIfExists(p);
			} catch (IOException e) {
				Logger.warn(e, "Failed to delete legacy connection file {0}", p);
			}
		}
	}

	/** Encrypts the secrets of every legacy file again, from the old key store to the new one. */
	public void migrateKeyStore(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
		ZipConnectionStorage codec = new ZipConnectionStorage();
		for (Path p : getFiles()) {
			if (!Files.exists(p)) {
				continue;
			}
			try {
				byte[] bytes = Files.readAllBytes(p);
				List connections = codec.parse(bytes);
				for (Object c : connections) {
					if (c instanceof ConnectionNode) {
						((ConnectionNode) c).migrate(oldKeyStore, newKeyStore);
					}
				}
				// The storage info is decoded from the original bytes, so the rewritten file keeps
				// it; the file is then overwritten in place.
				Files.write(p, codec.encode(connections, codec.decode(bytes)));
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Failed to migrate legacy connection file {0}", p);
				// The error dialog appears only when a shell was given and is still open;
				// otherwise the log entry is the only report.
				if (shell != null && !shell.isDisposed()) {
					org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Legacy Connections",
							"Failed to migrate the legacy connection file " + p + ":\n\n" + e.getMessage());
				}
			}
		}
	}
}
