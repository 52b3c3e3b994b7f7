/*
 * Lists the supported database targets, each with a display name, a supplier of its JDBC
 * connector, a fixed set of capability flags, a driver descriptor and a default port. Callers pick
 * a constant, often through fromString, then ask it for a connector or dialect or query its flags.
 * The static helpers build lists by filtering values() on one flag or on driver availability.
 * visit lets a ValueProvider return a different value for each constant.
 */
package app.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.veltavio.jdbc.AbstractConnector;
import t3.veltavio.jdbc.Db2Connector;
import t3.veltavio.jdbc.MariaDbConnector;
import t3.veltavio.jdbc.MssqlConnector;
import t3.veltavio.jdbc.OracleConnector;
import t3.veltavio.jdbc.PostgresConnector;
import t3.veltavio.jdbc.SybaseConnector;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.utils.ConnectionConvertible;

/**
 * An enumeration of supported SQL formats.
 */
public enum SqlFormat implements ConnectionConvertible {

    /**
     * Arguments after the supplier are, in order: JSON type, explicit cascade drop, implicit
     * cascade drop, migration to SQL, migration from SQL, SQL import and SQL export, then the
     * driver and the port. Only the four versioned constants set the JSON flag.
     */
    MYSQL("MySQL Server",
            MariaDbConnector::forMariaDb,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MYSQL_DRIVER,
            3306),
    MYSQL_5_7("MySQL Server 5.7 (or higher)",
            MariaDbConnector::forMariaDb57,
            true,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MYSQL_DRIVER,
            3306),
    MSSQL("Microsoft SQL Server",
            MssqlConnector::forMssql,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MSSQL_DRIVER,
            1433),
    MSSQL_2016("Microsoft SQL Server 2016 (or higher)",
            MssqlConnector::forMssql2016,
            true,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MSSQL_DRIVER,
            1433),
    /**
     * The Oracle and PostgreSQL constants are the only ones with explicit cascade drop.
     */
    ORACLE("Oracle Database",
            OracleConnector::forOracle,
            false,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.ORACLE_DRIVER,
            1521),
    ORACLE_12C("Oracle Database 12c (or higher)",
            OracleConnector::forOracle12c,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.ORACLE_DRIVER,
            1521),
    POSTGRE("PostgreSQL",
            PostgresConnector::createPostgres,
            false,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.POSTGRE_DRIVER,
            5432),
    POSTGRE_9_2("PostgreSQL 9.2 (or higher)",
            PostgresConnector::createPostgres92,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.POSTGRE_DRIVER,
            5432),
    /**
     * Sybase turns off migration to SQL and SQL export, so it shows up only in the import and
     * migration-import lists.
     */
    SYBASE("Sybase",
            SybaseConnector::create,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            DriverType.SYBASE,
            5000),
    /**
     * DB2 is the only constant with implicit cascade drop, and it is left out of both SQL import
     * and SQL export.
     */
    DB2("IBM DB2",
            Db2Connector::create,
            false,
            false,
            true,
            true,
            true,
            false,
            false,
            DriverType.DB2_DRIVER,
            50000);

    private final String displayName;
    /**
     * A raw Supplier, so the connector type is checked only by the cast in
     * createConnectionBuilder.
     */
    private final Supplier sqlConnectionBuilderSupplier;
    private final boolean jsonTypeSupported;
    private final boolean cascadeDropTableExplicitlySupported;
    private final boolean cascadeDropTableImplicitlySupported;
    private final boolean migrationToSql;
    private final boolean migrationFromSql;
    private final boolean sqlImport;
    private final boolean sqlExport;
    private final DriverType driverInfo;
    private final int defaultPort;

    SqlFormat(final String displayName,
              final Supplier sqlConnectionBuilderSupplier,
              final boolean jsonTypeSupported,
              final boolean cascadeDropTableExplicitlySupported,
              final boolean cascadeDropTableImplicitlySupported,
              final boolean migrationToSql,
              final boolean migrationFromSql,
              final boolean sqlImport,
              final boolean sqlExport,
              final DriverType driverInfo,
              final int defaultPort) {
        this.displayName = displayName;
        this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
        this.jsonTypeSupported = jsonTypeSupported;
        this.cascadeDropTableExplicitlySupported = cascadeDropTableExplicitlySupported;
        this.cascadeDropTableImplicitlySupported = cascadeDropTableImplicitlySupported;
        this.migrationToSql = migrationToSql;
        this.migrationFromSql = migrationFromSql;
        this.sqlImport = sqlImport;
        this.sqlExport = sqlExport;
        this.driverInfo = driverInfo;
        this.defaultPort = defaultPort;
    }

    public AbstractConnector createConnectionBuilder() {
        // Calls the supplier on every invocation. If the supplied object is not an
        // AbstractConnector, this cast throws ClassCastException.
        return (AbstractConnector) sqlConnectionBuilderSupplier.get();
    }

    public AbstractSqlDialect createStatementBuilder() {
        // The dialect comes from a connector built just for this call.
        return createConnectionBuilder().createStatementBuilder();
    }

    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }

    public boolean isCascadeDropTableExplicitlySupported() {
        return cascadeDropTableExplicitlySupported;
    }

    public boolean isCascadeDropTableImplicitlySupported() {
        return cascadeDropTableImplicitlySupported;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public DriverType getDriverInfo() {
        return driverInfo;
    }

    public static List<SqlFormat> getJdbcSupportedFormats() {
        // Keeps only the formats whose driver reports itself available, in declaration order, and
        // wraps the result so callers cannot modify it.
        return Collections.unmodifiableList(Stream.of(SqlFormat.values())
                .filter(SqlFormat::checkDriverAvailable)
                .collect(Collectors.toList()));
    }

    public boolean checkDriverAvailable() {
        // Both constants of a family share one DriverType, so both report the same availability.
        return driverInfo.checkAvailable();
    }

    public static SqlFormat fromString(String value) {
        // Matches the constant name, not the display name, and ignores case. For example,
        // "postgre_9_2" gives POSTGRE_9_2, while "PostgreSQL" and null match nothing.
        for (SqlFormat format : values()) {
            if (format.toString().equalsIgnoreCase(value)) {
                return format;
            }
        }

        // Any unmatched input, including null, falls back to MYSQL instead of failing.
        return MYSQL;
    }

    public Object visit(ValueProvider valueProvider) {
        // Each constant selects one accessor. In each versioned pair the older constant uses the
        // raw accessor and the newer one the plain accessor, and SYBASE and DB2 use only raw ones.
        // The default branch is reached only if a constant is added without a case here.
        switch (this) {
            case MYSQL:
                return valueProvider.getRawValue();
            case MYSQL_5_7:
                return valueProvider.getValue();
            case MSSQL:
                return valueProvider.getRawKey();
            case MSSQL_2016:
                return valueProvider.getKey();
            case ORACLE:
                return valueProvider.getRawName();
            case ORACLE_12C:
                return valueProvider.getName();
            case POSTGRE:
                return valueProvider.getRawType();
            case POSTGRE_9_2:
                return valueProvider.getType();
            case SYBASE:
                return valueProvider.getRawId();
            case DB2:
                return valueProvider.getRawSource();
            default:
                throw new IllegalArgumentException("Unhandled SQL format.");
        }
    }

    public boolean isOracle() {
        // These family checks group a base constant with its newer-version sibling, so callers
        // need not test both.
        return this == ORACLE || this == ORACLE_12C;
    }

    public boolean isMySQL() {
        return this == MYSQL || this == MYSQL_5_7;
    }

    public boolean isMSSQL() {
        return this == MSSQL || this == MSSQL_2016;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isPostgres() {
        return this == POSTGRE || this == POSTGRE_9_2;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean supportsMigrationFromSql() {
        return migrationFromSql;
    }

    public boolean supportsMigrationToSql() {
        return migrationToSql;
    }

    public boolean supportsSqlExport() {
        return sqlExport;
    }

    public boolean supportsSqlImport() {
        return sqlImport;
    }

    public static List<SqlFormat> availableExportFormats() {
        // This helper and the three below filter values() by one flag in declaration order. With
        // the current flags, exports leave out SYBASE and DB2, migration exports leave out SYBASE,
        // SQL imports leave out DB2, and migration imports include all ten.
        return Arrays.stream(values())
                .filter(SqlFormat::supportsSqlExport)
                .collect(Collectors.toList());
    }

    public static List<SqlFormat> availableMigrationExportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsMigrationToSql)
                .collect(Collectors.toList());
    }

    public static Collection<SqlFormat> availableSqlImportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsSqlImport)
                .collect(Collectors.toList());
    }

    public static Collection<SqlFormat> availableMigrationImportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsMigrationFromSql)
                .collect(Collectors.toList());
    }
}
