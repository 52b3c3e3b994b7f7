package t3.utils;

import java.util.Objects;

import app.utils.connman.MongoConnection;

/**
 * Where data lives: a connection, a database on it and a collection in that database. Database
 * and collection may be null when the context is a whole server or database.
 */
public class DataContext {

    public MongoConnection connection;
    public String database;
    public String collection;

    public DataContext(MongoConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public MongoConnection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getCollectionName() {
        return collection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataContext)) return false;
        DataContext that = (DataContext) o;
        return Objects.equals(connection, that.connection) && Objects.equals(database, that.database)
                && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, database, collection);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(connection));
        if (database != null) sb.append('/').append(database);
        if (collection != null) sb.append('/').append(collection);
        return sb.toString();
    }
}
