/*
 * Collects one MongoConnectionInfo while a connection is read and, in complete, upgrades values
 * from older file versions into it. The converter writes current fields straight into the instance
 * from getConnection and parks legacy values in the protected fields here. complete must run after
 * all nodes are read, since it uses both. Its steps run in ascending version order, each gated by
 * a version check, so an old file passes through every later step and each step sees the results
 * of the earlier ones.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import t3.utils.AppLicense;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.SslTlsVersion;
import t3.utils.tls.CertificatePreference;

public class ConnectionSettingsState extends ConnectionBuilder
{
	
	// A single settings instance is filled while reading
	private final MongoConnectionInfo settings = new MongoConnectionInfo();

	// Values read from legacy fields
	protected boolean legacyAuthFlag = false;
	/**
	 * Stays SINGLE unless a legacy file set CIconnectionMode or replicaUse; the step for versions
	 * below 14 uses it to pick which legacy fields become servers.
	 */
	protected ClusterConnectionMode connectionMode = ClusterConnectionMode.SINGLE;
	protected ReadPreferenceMode replicaReadPrefs = null;
	protected ReadPreferenceMode shardReadPrefs = null;
	protected Boolean replicaSetMode = null;
	protected String[] replicaSeeds = null;
	protected Boolean replicaUse = null;
	protected String singleHost = null;
	protected String singlePort = null;
	protected String shardServer = null;
	protected Integer shardPort = null;
	protected ReplicaSetMember[] replicaMembers = null;
	final ConnectionInfoConverter infoConverter;


    public ConnectionSettingsState(ConnectionInfoConverter converter, String version)
    {
        super(converter, version);
        infoConverter = converter;
    }

    @Override
    public ConnectionNode getConnection()
    {
        return settings;
    }

	@Override
	public void complete()
	{
		super.complete();
		
		// Upgrade legacy versions

		if (6 == version || 7 == version)
		{
			// Convert "Seeds" to "Members"
			if (replicaSeeds != null)
			{
				var m = new ArrayList<ReplicaSetMember>();
				for (var s : replicaSeeds)
				{
					m.add(new ReplicaSetMember(s));
				}
				replicaMembers = m.toArray(new ReplicaSetMember[m.size()]);
			}
		}

		if (version < 9)
		{
			if (replicaUse != null && replicaUse)
			{
				connectionMode = ClusterConnectionMode.MULTIPLE;
			}
		}

		if (version < 11)
		{
			if (legacyAuthFlag)
			{
				settings.authenticationMode = AuthMethod.SHA1;
			}
		}

		if (version < 13)
		{
			// rootCaCertPath must be non-null here. A CA path selects FROM_FILE, which drops to
			// ACCEPT_ANY without the external-auth license, so a version 12 file with a CA path
			// and no such license ends with ACCEPT_ANY.
			if (!settings.rootCaCertPath.isEmpty())
			{
				settings.certificatePreference = CertificatePreference.FROM_FILE;
			}
			if (CertificatePreference.FROM_FILE.equals(settings.certificatePreference) && !AppLicense.getLicenseState().isExternalAuth())
			{
				settings.certificatePreference = CertificatePreference.ACCEPT_ANY;
			}
			if (AuthMethod.X509.equals(settings.authenticationMode))
			{
				settings.useSsl = true;
			}
		}

		if (version < 14)
		{
			// Example: a version 10 file with mode "replicaset" and members gets those members as
			// servers. With any other non-direct mode and a shardServer but no shardPort, the
			// server is added on port 27017.
			switch (connectionMode)
			{
				case MULTIPLE:
					if (replicaSetMode != null && replicaSetMode && replicaMembers != null)
					{
						// replica set in the connection
						ArrayList servers = new ArrayList<>(Arrays.asList(replicaMembers));
						settings.setServers(servers);
					}
					else if (shardServer != null)
					{
						int port = shardPort == null ? 27017 : shardPort;
						settings.addServer(shardServer, port);
					}
					break;

				case SINGLE:
					settings.addServer(singleHost, singlePort);
					break;

				default:
					break;
			}

			// READ PREFERENCE
			if (replicaSetMode != null && replicaSetMode && replicaReadPrefs != null)
			{
				// replica set in the connection, must set readPrefs
				settings.setReplicaSetReadPreference(replicaReadPrefs);
			}
			else if (replicaSetMode != null && !replicaSetMode && shardReadPrefs != null)
			{
				// shard, set readPrefs, if we have some...
				settings.setReplicaSetReadPreference(shardReadPrefs);
			}
			else
			{
				// default just in case
				settings.setReplicaSetReadPreference(ReadPreferenceMode.DEFAULT);
			}
		}

		if (version < 24)
		{
			// Files older than 24 take the read-only lock from the application property preset
			// instead of a stored value.
			settings.readOnly = AppProperties.getInstance().isReadOnlyLockPreset();
		}

		if (version < 25)
		{
			// Because this forces STANDARD, the SRV branch in the version 28 step below only
			// applies to files of versions 25 to 27.
			settings.connectionStringFormat = ConnectionStringFormat.STANDARD;
		}

		// Runs after the version 14 step, whose servers decide the type. SRV format moves the
		// replica set name and read preference to the srv fields. Otherwise a non-empty
		// replicaSetName means a replica set, exactly one server becomes the standalone server,
		// and any other count, zero included, becomes a sharded cluster with those hosts.
		if (version < 28)
		{
			// Derive the connection type from the older settings
			if (settings.connectionStringFormat == ConnectionStringFormat.SRV)
			{
				settings.connectionType = ConnectionType.DNS_SEEDLIST;
				settings.srvReplicaSetName = settings.replicaSetName;
				settings.replicaSetName = "";
				settings.srvReplicaSetReadPreference = settings.replicaSetReadPreference;
				settings.replicaSetReadPreference = ReadPreferenceMode.DEFAULT;
			}
			else if (!settings.replicaSetName.isEmpty())
			{
				settings.connectionType = ConnectionType.REPLICA_SET;
			}
			else if (settings.getServers().size() == 1)
			{
				settings.connectionType = ConnectionType.STANDALONE;
				settings.setStandaloneServer(settings.getServers().get(0));
				settings.setServers(Collections.emptyList());
			}
			else
			{
				settings.connectionType = ConnectionType.SHARDED_CLUSTER;
				settings.setShardedClusterHosts(settings.getServers());
				settings.setServers(Collections.emptyList());
				settings.shardedClusterReadPreference = settings.replicaSetReadPreference;
				settings.replicaSetReadPreference = ReadPreferenceMode.DEFAULT;
			}
		}

		if (version < 30)
		{
			if (settings.useSsl && settings.sslTlsVersion == null)
			{
				// Older connections using SSL default to TLS
				settings.sslTlsVersion = SslTlsVersion.TLS;
			}
		}

		// set flags
		settings.setUseTls(settings.sslSettings.isNotEmpty());
	}

}
