package t3.utils.sqlexport;

/**
 * The setting of a migration job that changed.
 */
public enum ExportSettingEvent {
    /**
     * One constant per job setting; listeners tell changes apart by it.
     */
    ExportUnits,
    SourceConnectionId,
    ExportToServer,
    TargetConnectionId,
    TargetDirectoryPath,
    TargetSqlFormat
}
