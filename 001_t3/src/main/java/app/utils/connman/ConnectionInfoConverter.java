/*
 * Writes a MongoConnectionInfo as XStream XML child nodes and reads them back, on top of the nodes
 * handled by AbstractConnectionConverter. marshal emits one named node per setting after the base
 * class's nodes. On load, each node name reaches unmarshalField, where the base class gets first
 * claim. Current fields are then stored straight on the MongoConnectionInfo held by the builder.
 * Values from legacy node names go into the ConnectionSettingsState holder fields, which only take
 * effect when ConnectionSettingsState.complete upgrades them, so the builder must be the one made
 * by createHolder. Several node names differ from the fields they carry; writing and reading use
 * the same pairing, so renaming one side alone breaks a round trip.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import t3.utils.TextUtils;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.executable.ExecutableFactory;
import t3.utils.executable.ServerVersion;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.tls.CertificatePreference;

/**
 * Converts MongoConnectionInfo to and from XML, including fields written by older versions.
 */
@SuppressWarnings({"unused", "DeprecatedIsStillUsed"})
public class ConnectionInfoConverter extends AbstractConnectionConverter
{

	protected ConnectionInfoConverter()
	{
	}

	// Uses equals, so only MongoConnectionInfo itself is claimed and a subclass instance is not
	// handled by this converter.
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
	{
		return type.equals(MongoConnectionInfo.class);
	}

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		MongoConnectionInfo ci = (MongoConnectionInfo) object;
		// The base class writes its nodes first. The order of nodes here is the order
		// unmarshalField sees them, which matters where two nodes set one field or where one read
		// depends on an earlier one, as with CIdefaultBundledToolVersion and the tool nodes.
		super.marshal(ci, writer, context);

		writer.startNode("CI6");
		writer.setValue(ci.userDatabase);
		writer.endNode();

		writer.startNode("CIuseSSL");
		context.convertAnother(ci.useSsl);
		writer.endNode();

		// The node name and the field differ; unmarshalField reads this node back into
		// connectionLimit, so both sides must change together.
		writer.startNode("CIadvancedMaxConnectionIdleTime");
		context.convertAnother(ci.connectionLimit);
		writer.endNode();

		writer.startNode("CIvisibleDBs");
		context.convertAnother(ci.replicaSetMembers);
		writer.endNode();

		writer.startNode("CIauthenticationMode");
		// Read back through AuthMethod.fromString, so the toString text must stay accepted there.
		writer.setValue(ci.authenticationMode.toString());
		writer.endNode();
		
		writer.startNode("CIkerberosKDC");
		writer.setValue(ci.kerberosKdc);
		writer.endNode();

		writer.startNode("CIkerberosRealm");
		writer.setValue(ci.kerberosRealm);
		writer.endNode();

		writer.startNode("CIkerberosServiceName");
		writer.setValue(ci.kerberosServiceName);
		writer.endNode();
		
		writer.startNode("CIclientCertPath");
		writer.setValue(ci.clientCertPath);
		writer.endNode();

		writer.startNode("CIuseClientCertPassword");
		context.convertAnother(ci.useClientCertPassword);
		writer.endNode();
		
		// Write the client certificate password only when TLS is in use, otherwise an empty one
		if(ci.isUseTls())
		{
			// Both branches emit the same node name, so the file shape does not depend on the TLS
			// flag. On load this node replaces sslSettings, so a non-TLS connection reloads with
			// an empty password, and complete then sets the TLS flag from that emptiness.
			writer.startNode("CIclientCertPassword_v2");
			context.convertAnother(ci.sslSettings);
			writer.endNode();
		}
		else
		{
			// Otherwise: Export Blank value
			writer.startNode("CIclientCertPassword_v2");
			context.convertAnother(new SecretChars());
			writer.endNode();
		}
		
		writer.startNode("CIrootCACertPath");
		writer.setValue(ci.rootCaCertPath);
		writer.endNode();
		
		writer.startNode("CIcertificateUsagePreference");
		writer.setValue(TextUtils.toText(ci.certificatePreference));
		writer.endNode();
		
		writer.startNode("CIreadPreference");
		writer.setValue(ci.replicaSetReadPreference.toString());
		writer.endNode();
		
		writer.startNode("CIsslAllowInvalidHostnames");
		context.convertAnother(ci.allowInvalidHostnames);
		writer.endNode();
		
		writer.startNode("CIadvancedServerSelectionTimeout");
		context.convertAnother(ci.connectTimeout); // Server selection timeout
		writer.endNode();
		
		// CIadvancedSocketTimeout carries idleTimeout and CIadvancedConnectTimeout carries
		// socketTimeout; unmarshalField uses the same crossing, so the values survive a round
		// trip.
		writer.startNode("CIadvancedSocketTimeout");
		context.convertAnother(ci.idleTimeout);
		writer.endNode();
		
		writer.startNode("CIadvancedConnectTimeout");
		context.convertAnother(ci.socketTimeout);
		writer.endNode();
		
		writer.startNode("CIsniHostName");
		// CIsniHostName holds appName; on load an empty value is turned back into null.
		writer.setValue(TextUtils.toText(ci.appName));
		writer.endNode();
		
		writer.startNode("CIkerberosHostnameCanonicalization");
		context.convertAnother(ci.isKerberosHostnameCanonicalization());
		writer.endNode();
		
		writer.startNode("CIreadLock");
		context.convertAnother(ci.readOnly);
		writer.endNode();

		writer.startNode("CIconnectionType");
		// connectionStringFormat is written twice, here and as CIconnStringFormat. Both nodes read
		// into the same field, so the later node in the stream, CIconnStringFormat, decides the
		// loaded value.
		writer.setValue(ci.connectionStringFormat.toString());
		writer.endNode();

		writer.startNode("CIsrvServer");
		context.convertAnother(ci.srvServer);
		writer.endNode();

		writer.startNode("CIreplicaSet");
		context.convertAnother(ci.replicaSetName);
		writer.endNode();

		writer.startNode("CIretryWrites");
		context.convertAnother(ci.retryWrites);
		writer.endNode();

		writer.startNode("CIuseGlobalMongoToolSettings");
		context.convertAnother(ci.useDefaultToolPaths);
		writer.endNode();

		writer.startNode("CIdefaultBundledToolVersion");
		// A null toolSettings is written as ServerVersion.DEFAULT, so the node always has a value
		// for applyDefaultToolVersion to look up.
		context.convertAnother(ci.toolSettings == null ? ServerVersion.DEFAULT : ci.toolSettings);
		writer.endNode();

		writer.startNode("CImongoTool");
		// A missing tool is written as an empty descriptor. These tool nodes come after
		// CIdefaultBundledToolVersion, whose legacy handling can set wasLoaded, and the tool
		// parsing reads that flag.
		context.convertAnother(ci.mongoShell == null ? "" : ci.mongoShell.getDescriptor());
		writer.endNode();

		writer.startNode("CImongodumpTool");
		context.convertAnother(ci.mongoDump == null ? "" : ci.mongoDump.getDescriptor());
		writer.endNode();

		writer.startNode("CImongorestoreTool");
		context.convertAnother(ci.mongoRestore == null ? "" : ci.mongoRestore.getDescriptor());
		writer.endNode();

		writer.startNode("CIuseMongoCRFile");
		context.convertAnother(ci.customToolsEnabled);
		writer.endNode();

		writer.startNode("CImongoRCFilePath");
		context.convertAnother(ci.customMongoPath);
		writer.endNode();

		writer.startNode("CIconnType");
		writer.setValue(ci.connectionType.toString());
		writer.endNode();

		writer.startNode("CIconnStringFormat");
		writer.setValue(ci.connectionStringFormat.toString());
		writer.endNode();

		writer.startNode("CIhostAddresses");
		// Copying the hosts means the value written is an ArrayList whatever collection
		// getShardedClusterHosts returns; it is read back as a List of DBServerDescription.
		context.convertAnother(new ArrayList<>(ci.getShardedClusterHosts()));
		writer.endNode();

		writer.startNode("CIshardedClusterReadPreference");
		writer.setValue(ci.shardedClusterReadPreference.toString());
		writer.endNode();

		writer.startNode("CIstandaloneAddress");
		// The text written here is read back with DBServerDescription.parse, so both must agree on
		// the format.
		writer.setValue(ci.standaloneServer.toString());
		writer.endNode();

		writer.startNode("CIsrvReplicaSet");
		context.convertAnother(ci.srvReplicaSetName);
		writer.endNode();

		writer.startNode("CIsrvReadPreference");
		writer.setValue(ci.srvReplicaSetReadPreference.toString());
		writer.endNode();
		
		writer.startNode("CIshowDBsFromUserRoles");
		// autoReconnect and allowTls13 are stored under CIshowDBsFromUserRoles and CIshowAuthDB;
		// unmarshalField maps them back the same way.
		context.convertAnother(ci.autoReconnect);
		writer.endNode();
		
		writer.startNode("CIshowAuthDB");
		context.convertAnother(ci.allowTls13);
		writer.endNode();
		
		writer.startNode("CIsslTlsVersion");
		// A null TLS version is written as an empty string, and that text is what
		// setSslTlsVersionFromProtocol receives on load.
		writer.setValue(ci.getSslTlsVersion() == null ? "" : ci.getSslTlsVersion().getProtocol());
		writer.endNode();
	}

	// Any value other than V30, V32 or V34 is looked up by name with ServerVersion.valueOf. The
	// three legacy names instead fall back to ServerVersion.DEFAULT and set changed and wasLoaded.
	// For example, "V32" gives DEFAULT, and every tool node read afterwards passes false as the
	// second argument to ExecutableFactory.parse.
	private void applyDefaultToolVersion(MongoConnectionInfo conn, String value)
	{
		if (!"V30".equals(value) && !"V32".equals(value) && !"V34".equals(value))
		{
			conn.toolSettings = ServerVersion.valueOf(value);
		}
		else
		{
			conn.changed = true;
			conn.wasLoaded = true;
			conn.toolSettings = ServerVersion.DEFAULT;
		}
	}

	@Override
	protected boolean unmarshalField(String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context, ConnectionBuilder builder)
	{
		// Returns true once a node is consumed. The base class gets first claim, and the default
		// case returns false for names neither level knows.
		if (super.unmarshalField(nodeName, reader, context, builder)) { return true; }

		// The cast needs the builder made by createHolder. Legacy values go to h and only matter
		// once ConnectionSettingsState.complete runs, while current fields go straight onto tmp,
		// the settings instance that builder returns.
		ConnectionSettingsState h = (ConnectionSettingsState) builder;
		MongoConnectionInfo tmp = (MongoConnectionInfo) builder.getConnection();

		switch(nodeName)
		{
			// CI3 to CI5 are legacy single-server and auth nodes kept on the holder. complete
			// turns singleHost and singlePort into a server for versions below 14, and
			// legacyAuthFlag into SHA1 authentication below 11.
			case "CI3":
				h.singleHost = reader.getValue();
				break;

			case "CI4":
				h.singlePort = reader.getValue();
				break;

			case "CI5":
				h.legacyAuthFlag = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			case "CI6":
				tmp.userDatabase = reader.getValue();
				break;

			// These legacy nodes are consumed and dropped, so the method still returns true for
			// them.
			case "CIacceptSelfSignedCerts":
			case "CIreplicaName":
			case "CI9":
				// Ignored
				break;

			case "CIuseSSL":
				tmp.useSsl = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			case "CIreplicaUse":
				h.replicaUse = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			case "CIreplicaReadPrefs":
				h.replicaReadPrefs = ReadPreferenceMode.fromString(reader.getValue());
				break;

			case "CIreplicaSeeds":
				h.replicaSeeds = (String[]) context.convertAnother(tmp, String[].class);
				break;

			case "CIreplicaMembers":
				h.replicaMembers = (ReplicaSetMember[]) context.convertAnother(tmp, ReplicaSetMember[].class);
				break;

			case "CIadvancedMaxConnectionIdleTime":
				tmp.connectionLimit = (Integer) context.convertAnother(tmp, Integer.class);
				break;

			case "CIconnectionMode":
			{
				// Matching ignores case. "ReplicaSet" gives replicaSetMode true and MULTIPLE,
				// "Direct" gives false and SINGLE, and any other text gives false and MULTIPLE.
				String tmpMode = reader.getValue().toLowerCase();
				h.replicaSetMode = "replicaset".equals(tmpMode);
				h.connectionMode = "direct".equals(tmpMode)
						? ClusterConnectionMode.SINGLE
						: ClusterConnectionMode.MULTIPLE;
				break;
			}

			case "CIshardAdvancedReplicaReadPrefs":
				h.shardReadPrefs = ReadPreferenceMode.fromString(reader.getValue());
				break;

			case "CIshardServer":
				h.shardServer = reader.getValue();
				break;

			case "CIshardPort":
				h.shardPort = (Integer) context.convertAnother(tmp, Integer.class);
				break;

			case "CIvisibleDBs":

				// replicaSetMembers changes only when the converted value is a String array;
				// anything else leaves the earlier value in place.
				Object member = context.convertAnother(tmp, String[].class);

				if (member instanceof String[])
				{
					tmp.replicaSetMembers = (String[]) member;
				}
				break;

			// Kerberos Connection Settings
			case "CIauthenticationMode":
				tmp.authenticationMode = AuthMethod.fromString(reader.getValue());
				break;

			case "CIkerberosKDC":
				tmp.kerberosKdc = reader.getValue();
				break;

			case "CIkerberosRealm":
				tmp.kerberosRealm = reader.getValue();
				break;

			case "CIkerberosServiceName":
				tmp.kerberosServiceName = reader.getValue();
				break;

			// Client Certificate Authentication Connection Settings
			case "CIx509ClientCertPath":
			// The CIx509 names are older names for the same fields and are still accepted on read;
			// marshal writes only the newer names.
			case "CIclientCertPath":
				tmp.clientCertPath = reader.getValue();
				break;

			case "CIx509UseClientCertPassword":
			case "CIuseClientCertPassword":
				tmp.useClientCertPassword = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			// To support old connections we decrypt the legacy password byte[] and then convert it to a SecretChars.
			// If both the legacy and the v2 password are present, the last one read wins.
			case "CIx509ClientCertPassword":
			case "CIclientCertPassword":
				tmp.sslSettings = new SecretChars(SslSettingsChange.getInstance().decryptLegacy((byte[]) context.convertAnother(tmp, byte[].class)));
				break;

			case "CIclientCertPassword_v2":
				tmp.sslSettings = (SecretChars) context.convertAnother(tmp, SecretChars.class);
				break;

			case "CIx509ServerCACertPath":
			case "CIrootCACertPath":
				tmp.rootCaCertPath = reader.getValue();
				break;

			case "CIcertificateUsagePreference":
				tmp.certificatePreference = CertificatePreference.fromString(reader.getValue());
				break;

			case "CIreadPreference":
				tmp.replicaSetReadPreference = ReadPreferenceMode.fromString(reader.getValue());
				break;

			case "CIsslAllowInvalidHostnames":
				tmp.allowInvalidHostnames = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			case "CIadvancedServerSelectionTimeout":
				tmp.connectTimeout = (Integer) context.convertAnother(tmp, Integer.class);
				break;

			case "CIadvancedSocketTimeout":
				tmp.idleTimeout = (Integer) context.convertAnother(tmp, Integer.class);
				break;

			case "CIadvancedConnectTimeout":
				tmp.socketTimeout = (Integer) context.convertAnother(tmp, Integer.class);
				break;

			case "CIsniHostName":
				tmp.appName = reader.getValue();
				tmp.appName = tmp.appName.isEmpty() ? null : tmp.appName;
				break;

			case "CIkerberosHostnameCanonicalization":
				// Unlike the Boolean nodes read with convertAnother, these flags are parsed from
				// text; Boolean.parseBoolean gives false for anything other than "true" in any
				// case, null included.
				tmp.kerberosHostnameCanonicalization = Boolean.parseBoolean(reader.getValue());
				break;

			case "CIreadLock":
				tmp.readOnly = Boolean.parseBoolean(reader.getValue());
				break;

			case "CIconnectionType":
				tmp.connectionStringFormat = ConnectionStringFormat.fromString(reader.getValue());
				break;

			case "CIsrvServer":
				tmp.srvServer = reader.getValue();
				tmp.srvServer = (tmp.srvServer == null) ? "" : tmp.srvServer;
				break;

			case "CIreplicaSet":
				tmp.replicaSetName = reader.getValue();
				// A null becomes an empty string; complete calls isEmpty on replicaSetName, so it
				// must not stay null.
				tmp.replicaSetName = (tmp.replicaSetName == null) ? "" : tmp.replicaSetName;
				break;

			case "CIretryWrites":
				tmp.retryWrites = Boolean.parseBoolean(reader.getValue());
				break;

			case "CIuseGlobalMongoToolSettings":
			{
				tmp.useDefaultToolPaths = Boolean.parseBoolean(reader.getValue());
			}
			break;

			case "CIdefaultBundledToolVersion":
			{
				// The legacy values V30, V32 and V34 are mapped to the default version
				applyDefaultToolVersion(tmp, String.valueOf(reader.getValue()));
			}
			break;

			case "CImongoTool":
				// wasLoaded is only true here if a legacy tool version was read earlier in the
				// stream, so the flag passed to parse depends on node order.
				tmp.mongoShell = ExecutableFactory.parse(String.valueOf(reader.getValue()), !tmp.wasLoaded);
				break;

			case "CImongodumpTool":
				tmp.mongoDump = ExecutableFactory.parse(String.valueOf(reader.getValue()), !tmp.wasLoaded);
				break;

			case "CImongorestoreTool":
				tmp.mongoRestore = ExecutableFactory.parse(String.valueOf(reader.getValue()), !tmp.wasLoaded);
				break;

			case "CIuseMongoCRFile":
				tmp.customToolsEnabled = Boolean.parseBoolean(reader.getValue());
				break;

			case "CImongoRCFilePath":
				tmp.customMongoPath = String.valueOf(reader.getValue());
				break;

			case "CIconnType":
				// valueOf matches the exact text written by marshal from connectionType.toString,
				// unlike the fromString lookups used for the other fields.
				tmp.connectionType = ConnectionType.valueOf(reader.getValue());
				break;

			case "CIconnStringFormat":
				tmp.connectionStringFormat = ConnectionStringFormat.fromString(reader.getValue());
				break;

			case "CIhostAddresses":
				tmp.setShardedClusterHosts((List<DBServerDescription>) context.convertAnother(tmp, List.class));
				break;

			case "CIshardedClusterReadPreference":
				tmp.shardedClusterReadPreference = ReadPreferenceMode.fromString(reader.getValue());
				break;

			case "CIstandaloneAddress":
				tmp.standaloneServer = DBServerDescription.parse(reader.getValue());
				break;

			case "CIsrvReplicaSet":
				tmp.srvReplicaSetName = reader.getValue();
				tmp.srvReplicaSetName = (null == tmp.srvReplicaSetName) ? "" : tmp.srvReplicaSetName;
				break;

			case "CIsrvReadPreference":
				tmp.srvReplicaSetReadPreference = ReadPreferenceMode.fromString(reader.getValue());
				break;
				
			case "CIshowDBsFromUserRoles":
				tmp.autoReconnect = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;
				
			case "CIshowAuthDB":
				tmp.allowTls13 = (Boolean) context.convertAnother(tmp, Boolean.class);
				break;

			case "CIsslTlsVersion":
				tmp.setSslTlsVersionFromProtocol(reader.getValue());
				break;

			default:
				return false;

		}
		return true;
	}

	@Override
	protected ConnectionBuilder createConnectionBuilder(String version)
	{
		// unmarshalField casts the builder to ConnectionSettingsState, so builders come from
		// createHolder, which a subclass can override to supply its own holder.
		return createHolder(version);
	}

	protected ConnectionSettingsState createHolder(String version)
	{
		return new ConnectionSettingsState(this, version);
	}

}
