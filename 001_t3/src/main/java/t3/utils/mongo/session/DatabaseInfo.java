package t3.utils.mongo.session;

/**
 * The database a shell session currently uses.
 */
public class DatabaseInfo {

    private final String name;

    public DatabaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
