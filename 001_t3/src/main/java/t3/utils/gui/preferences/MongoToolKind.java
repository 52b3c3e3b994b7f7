package t3.utils.gui.preferences;

/**
 * The pages of the preferences dialog; the MongoDB tool kinds open the tools page on their tool.
 */
public enum MongoToolKind {
    GENERAL("General"),
    APPEARANCE("Appearance"),
    MONGOTOOLS("MongoDB Tools"),
    INTELLISHELL("mongo shell"),
    MONGODUMP("mongodump"),
    MONGORESTORE("mongorestore"),
    JDBC_DRIVERS("JDBC Drivers"),
    LEGACY_UUID("Legacy UUID Encoding"),
    BACKGROUND("Background Operations"),
    NETWORK("Network"),
    PASSWORDS("Passwords"),
    UPDATES("Updates");

    private final String name;

    /**
     * This label differs from name(): INTELLISHELL's label is "mongo shell", so keep the two
     * apart.
     */
    MongoToolKind(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
