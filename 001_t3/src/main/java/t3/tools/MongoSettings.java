package t3.tools;

import t3.utils.executable.Executable;

/**
 * Where the MongoDB command line tools are found when a connection uses the default tool paths.
 */
public interface MongoSettings {

    /**
     * The executable set for the tool ("mongo", "mongodump", "mongorestore"), or null.
     */
    Executable getTool(String name);
}
