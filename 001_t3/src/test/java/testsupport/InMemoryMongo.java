package testsupport;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.connman.mongo.MongoConnector;

/** An in-memory MongoDB server, started when made, and the connection settings that reach it. */
public final class InMemoryMongo extends ScopedResource {

    private final MongoServer server = new MongoServer(new MemoryBackend());
    public final MongoConnectionInfo info = MongoConnectionInfo.createDefault();

    public InMemoryMongo() {
        info.setStandaloneServer(new ServerDescription2("127.0.0.1", server.bind().getPort()));
    }

    /** Connects the program to the server, as a new connection. */
    public Connection2 connect() throws ConnectionException {
        return MongoConnector.getInstance().connectSimple(info);
    }

    @Override
    public void close() {
        server.shutdownNow();
    }
}
