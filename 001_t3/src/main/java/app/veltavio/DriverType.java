/*
 * Lists the supported JDBC drivers with their display name, short name, driver class and a bundled
 * flag. Unbundled drivers also carry a download page and an expected jar name, and bundled ones
 * have null for both. checkAvailable handles the two kinds differently.
 */
package app.veltavio;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum DriverType {
    MYSQL_DRIVER("MariaDB JDBC Driver", "mysql", "org.mariadb.jdbc.Driver", true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver", "mssql", "com.microsoft.sqlserver.jdbc.SQLServerDriver", true, null, null),
    ORACLE_DRIVER("Oracle JDBC Driver", "oracle", "oracle.jdbc.OracleDriver", false,
            "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html", "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver", "postgre", "org.postgresql.Driver", true, null, null),
    SYBASE("Sybase JDBC Driver", "sybase", "com.sybase.jdbc4.jdbc.SybDriver", false,
            "https://developers.sap.com/trials-downloads.html?search=jdbc", "jconn4.jar"),
    DB2_DRIVER("IBM DB2 JDBC Driver", "db2", "com.ibm.db2.jcc.DB2Driver", false,
            "https://www.ibm.com/support/pages/node/387577", "db2jcc4.jar");

    private final String displayName;
    private final String shortName;
    private final String className;
    private final boolean isBundled;
    private final String downloadPage;
    private String jarFileName;

    DriverType(String displayName, String shortName, String className, boolean isBundled, String downloadPage, String jarName) {
        this.displayName = displayName;
        this.shortName = shortName;
        this.className = className;
        this.isBundled = isBundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    /**
     * Unbundled drivers are looked up through DriverRegistry, which may load and register a stored
     * jar as a side effect; an IOException there counts as unavailable.
     */
    public boolean checkAvailable() {
        if (!isBundled) {
            try {
                return DriverRegistry.getInstance().isAvailable(this);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        }
        try {
            // Loading here initializes the class, which for a JDBC driver conventionally registers
            // it with DriverManager; catching Throwable also turns linkage errors such as
            // NoClassDefFoundError into false.
            Class.forName(className);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }
}
