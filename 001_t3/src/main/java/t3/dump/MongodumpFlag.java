package t3.dump;

/**
 * Command line flags of mongodump and mongorestore that the export and import use.
 */
public enum MongodumpFlag {
    DATABASE("--db"),
    COLLECTION("--collection"),
    OUT("--out"),
    ARCHIVE("--archive"),
    GZIP("--gzip"),
    QUERY_FILE("--queryFile"),
    REPAIR("--repair"),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles"),
    OPLOG("--oplog"),
    FORCE_TABLE_SCAN("--forceTableScan");

    /**
     * The exact command line spelling, handed to the tool as is.
     */
    private final String flag;

    MongodumpFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * The flag with the given name ("--gzip"), or null.
     */
    public static MongodumpFlag ofFlag(String name) {
        // Exact, case-sensitive match on the spelled flag; a null or unknown name gives null, so
        // callers must check the result.
        for (MongodumpFlag f : values()) {
            if (f.flag.equals(name)) {
                return f;
            }
        }
        return null;
    }
}
