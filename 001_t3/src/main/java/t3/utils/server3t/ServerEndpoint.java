/*
 * Value object that pairs a Task host with a server name. Equality and hash cover both fields, so
 * it can serve as a map or set key.
 */
package t3.utils.server3t;

import java.util.Objects;

import app.task.Task;

/**
 * Identifies a server instance by its host and server name.
 */
public class ServerEndpoint {

    private Task host;
    private String serverName;

    public ServerEndpoint() {
        // default constructor
    }

    public ServerEndpoint(Task host, String serverName) {
        this.host = host;
        this.serverName = serverName;
    }

    public Task getHost() {
        return host;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps subclasses from ever equalling this type. Null fields
        // compare equal through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        ServerEndpoint that = (ServerEndpoint) o;
        return Objects.equals(host, that.host) &&
            Objects.equals(serverName, that.serverName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, serverName);
    }
    
}
