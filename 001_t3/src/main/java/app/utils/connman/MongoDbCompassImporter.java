/*
 * Reads saved connection JSON files from per-user application folders and turns each into a
 * MongoConnectionInfo. findConnectionFiles picks the folders by platform, walkFiles gathers the
 * readable .json files in them, and parseConnectionFiles parses each file. Each parsed document
 * goes through parseConnection, which maps name, server, SSL, authentication and SSH fields. A
 * file that fails to read or map is logged at debug level and skipped. A single shared instance is
 * exposed through getInstance.
 */
package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.ssh.LocalizedEnum;

public class MongoDbCompassImporter implements ConnectionProvider {

	@SuppressWarnings("rawtypes")
	protected List findConnectionFiles() {
		List result = new ArrayList();
		String[] compassHomes = {
				"MongoDB Compass",
				"MongoDB Compass Community",
				"MongoDB Compass Readonly",
				"MongoDB Compass Isolated Edition"
		};
		// Each of the four edition folders is searched. The folder root is under
		// Library/Application Support on macOS, .config on Linux, and AppData/Roaming on any other
		// platform.
		for (String compassHome : compassHomes) {
			if (Platform.isMac()) {
				result.addAll(walkFiles(
						System.getProperty("user.home"),
						"Library", "Application Support", compassHome, "Connections"));
			} else if (Platform.isLinux()) {
				result.addAll(walkFiles(System.getProperty("user.home"), ".config", compassHome, "Connections"));
			} else {
				result.addAll(walkFiles(System.getProperty("user.home"),
						"AppData", "Roaming", compassHome, "Connections"));
			}
		}
		return result;
	}

	/**
	 * A missing folder gives an empty list. Other I/O errors are logged and also give an empty
	 * list, so they are treated as no files.
	 */
	@SuppressWarnings("rawtypes")
	protected List walkFiles(String homeDir, String... more) {
		try {
			return Files
					.walk(Paths.get(homeDir, more))
					.filter(Files::isRegularFile)
					.filter(Files::isReadable)
					.filter(e -> e.toFile().getName().endsWith(".json"))
					.collect(Collectors.toList());
		} catch (NoSuchFileException ex) {
			// a legit situation
			return Collections.emptyList();
		} catch (Exception e) {
			Logger.info(e);
		}
		return Collections.emptyList();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getConnections() {
		List files = findConnectionFiles();
		return parseConnectionFiles(files);
	}

	@SuppressWarnings("rawtypes")
	public List parseConnectionFiles(List files) {
		List connectionsList = new ArrayList();
		if (files == null) {
			return connectionsList;
		}
		// Each file is parsed in its own try block, so one bad file only drops that file's
		// connections. A null list yields an empty result.
		for (Object fileObj : files) {
			Path file = (Path) fileObj;
			try {

				// The file is read with the platform default charset and rejoined with newline
				// separators before BSON parsing.
				String json = String.join("\n", Files.readAllLines(file, Charset.defaultCharset()));
				Document connection = Document.parse(json);
				connectionsList.addAll(parseConnection(connection));
			} catch (Exception e) {
				Logger.debug(e);
			}
		}
		return connectionsList;
	}

	@Override
	public String getSourceName() {
		return "MongoDB Compass";
	}

	@SuppressWarnings("rawtypes")
	protected List parseConnection(Map connection) {
		MongoConnectionInfo cinfo = MongoConnectionInfo.createDefault();

		String name = JsonConnectionImporter.getString(connection, "name");
		String hostname = JsonConnectionImporter.getString(connection, "hostname");
		String port = JsonConnectionImporter.getString(connection, "port");
		Boolean ssl = JsonConnectionImporter.getBoolean(connection, "ssl");

		String user = JsonConnectionImporter.getString(connection, "mongodbUsername");
		
		String authSource = JsonConnectionImporter.getString(connection, "authSource");
		String authMechanism = JsonConnectionImporter.getString(connection, "authMechanism");

		// If getString returns null for name, trim throws. The same happens in the authMechanism
		// or sshTunnel switch on a null string. parseConnectionFiles catches these, so that file
		// is skipped.
		cinfo.setName(name.trim());
		cinfo.addServer(hostname, port);
		// The connection is marked standalone only when exactly one server was added, and that
		// server becomes the standalone one.
		if (cinfo.getServers().size() == 1) {
			cinfo.setConnectionType(ConnectionType.STANDALONE);
			cinfo.setStandaloneServer(cinfo.getServers().get(0));
		}
		cinfo.setUseSsl(ssl);
		
		cinfo.setUserName(user);
		cinfo.setUserDatabase(authSource);
		switch (authMechanism) {
			case "SCRAM-SHA-1":
				cinfo.setAuthenticationMode(AuthMethod.SHA1);
				break;
			case "SCRAM-SHA-256":
				cinfo.setAuthenticationMode(AuthMethod.SHA256);
				break;
			case "X.509":
				cinfo.setAuthenticationMode(AuthMethod.X509);
				break;
			default:
				// An unrecognised mechanism falls back by user: no user (blank) means no
				// authentication, any user means SCRAM-SHA-1.
				cinfo.setAuthenticationMode(TextUtils.isBlank(user)? AuthMethod.NONE:AuthMethod.SHA1);
				break;
		}
		
		String sshHost = JsonConnectionImporter.getString(connection, "sshTunnelHostname");
		String sshPort = JsonConnectionImporter.getString(connection, "sshTunnelPort");
		String sshUser = JsonConnectionImporter.getString(connection, "sshTunnelUsername");
		String sshTunnel = JsonConnectionImporter.getString(connection,"sshTunnel");
		
		cinfo.setSshHost(sshHost);
		cinfo.setSshPort(sshPort);
		cinfo.setSshUser(sshUser);
		
		switch(sshTunnel) {
			case "NONE": 
				cinfo.setSshEnabled(false);
				break;
			case "USER_PASSWORD":
				cinfo.setSshAuthType(LocalizedEnum.PASSWORD);
				cinfo.setSshEnabled(true);
				break;
			case "USER_IDENTITY_FILE":
				cinfo.setSshAuthType(LocalizedEnum.PRIVATE_KEY);
				cinfo.setSshEnabled(true);
				break;
			// An unknown tunnel value is logged and SSH is disabled, while the SSH host, port and
			// user set above are kept.
			default: 
				Logger.warn("Unsupported authentication mode used" + sshTunnel);
				cinfo.setSshEnabled(false);
				break;
		}
		
		return Collections.singletonList(cinfo);
	}


	private static final MongoDbCompassImporter INSTANCE = new MongoDbCompassImporter();

	public static MongoDbCompassImporter getInstance() {
		return INSTANCE;
	}
}
