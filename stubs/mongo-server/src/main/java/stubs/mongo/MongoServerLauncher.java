/*
 * Stand-in for a MongoDB server: no MongoDB server can be installed on this machine, so this
 * launcher starts the in-memory MongoDB wire-protocol server of de.bwaldvogel:mongo-java-server
 * (memory backend) on a port of this machine, for the client to connect to. Data lives only as
 * long as the process.
 *
 * Usage: MongoServerLauncher [port]   (default 27017; binds to 127.0.0.1)
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerLauncher {

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("In-memory MongoDB server listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }
}
