package testsupport;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;

/** An in-memory MongoDB server, started when made, and the connection settings that reach it. */
public final class InMemoryMongo extends ScopedResource {

    /**
     * MemoryBackend keeps the data in memory only, so it is gone once the server shuts down.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());
    public final MongoConnectionInfo info = MongoConnectionInfo.createDefault();
    private final List<MongoConnection> connections = new ArrayList<>();

    public InMemoryMongo() {
        // bind() starts the server. The port it was bound to goes into the settings that connect
        // uses.
        info.setStandaloneServer(new DBServerDescription("127.0.0.1", server.bind().getPort()));
    }

    /** Connects the program to the server, as a new connection. */
    public MongoConnection connect() throws ConnectionException {
        MongoConnection connection = MongoConnector.getInstance().connectSimple(info);
        // Kept so that close can close every connection made here before the server stops.
        connections.add(connection);
        return connection;
    }

    /**
     * Closes the connections made here, then the server: a connection left open to a stopped
     * server holds the program's one server-status updater, which later tests' connections wait for.
     */
    @Override
    public void close() {
        connections.forEach(MongoConnection::close);
        connections.clear();
        server.shutdownNow();
    }
}
