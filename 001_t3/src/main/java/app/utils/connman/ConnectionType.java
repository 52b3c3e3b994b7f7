/*
 * Kinds of server connection topology, each with a display description.
 */
package app.utils.connman;

public enum ConnectionType
{
    STANDALONE( "Standalone" ),
    REPLICA_SET( "Replica Set" ),
    SHARDED_CLUSTER( "Sharded Cluster" ),
    DNS_SEEDLIST( "DNS Seedlist (mongo+srv connections)" );

    private String description;

    /**
     * Default choice of connection type.
     */
    public static ConnectionType DEFAULT = STANDALONE;

    private ConnectionType( String description )
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Each of these checks compares by identity, which is enough because every enum constant is a
     * single instance.
     */
    public boolean isStandalone()
    {
        return STANDALONE == this;
    }

    public boolean isReplicaSet()
    {
        return REPLICA_SET == this;
    }

    public boolean isShardedCluster()
    {
        return SHARDED_CLUSTER == this;
    }

    public boolean isDNSSeedlist()
    {
        return DNS_SEEDLIST == this;
    }
}
