package t3.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The licensed features. Which editions enable a feature is decided by {@link Edition}.
 */
public enum Feature {
    QUERY_CODE_GENERATION_MONGOSHELL("Query Code generation for the mongo shell"),
    MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS("Managing an unrestricted number of connections"),
    TASK_SCHEDULING("Task Scheduling"),
    COMPARE_AND_SYNC("Data Compare & Sync"),
    SCHEMA_EXPLORER("Schema Explorer"),
    RESCHEMA("Reschema"),
    SQL_QUERY("SQL Query"),
    SQL_EXPORT("SQL Export"),
    SQL_IMPORT("SQL Import"),
    QUERY_CODE_GENERATION_CSHARP("Query Code generation for C#"),
    QUERY_CODE_GENERATION_JAVA("Query Code generation for Java"),
    QUERY_CODE_GENERATION_JAVA_V3("Query Code generation for Java (3.x driver API)"),
    QUERY_CODE_GENERATION_JAVASCRIPT("Query Code generation for JavaScript (Node.js)"),
    QUERY_CODE_GENERATION_PYTHON2("Query Code generation for Python"),
    QUERY_CODE_GENERATION_RUBY("Query Code generation for Ruby"),
    QUERY_CODE_GENERATION_PHP("Query Code generation for PHP"),
    KERBEROS_AND_LDAP_AUTH("Kerberos and LDAP authentication"),
    ENTERPRISE_URI("Connection URIs with enterprise authentication"),
    ORACLE_DB("Oracle support"),
    SYBASE_DB("Sybase support"),
    DB2("DB2 support"),
    SQL_MIGRATION("SQL Migration"),
    DATA_MASKING("Data Masking");

    private final String feature;

    Feature(String feature) {
        this.feature = feature;
    }

    /** The name of the feature as shown to the user. */
    public String getFeature() {
        return feature;
    }

    /** The editions that include this feature, from the least to the most valuable. */
    @SuppressWarnings("unchecked")
    public List<Edition> getEnablingEditionsOrdered() {
        // Empty when no edition has the feature. The unchecked cast lets Edition.ORDERING_BY_VALUE
        // sort the editions.
        return Arrays.stream(Edition.values())
                .filter(e -> e.hasFeature(this))
                .sorted((Comparator<Edition>) Edition.ORDERING_BY_VALUE)
                .collect(Collectors.toList());
    }

    /** The enabling editions as text, the last two joined by the conjunction: "Pro and Enterprise". */
    public String getEnablingEditionsAsString(String conjunction) {
        // The conjunction is given bare, e.g. "and", and the spaces around it are added here. With
        // three editions, the first two are separated by ", ".
        return TextUtils.join(getEnablingEditionsOrdered(), ", ", " " + conjunction + " ");
    }
}
