package t3.utils.sqlexport;

/**
 * The property of an export unit that changed.
 */
public enum ExportEvent {
    /**
     * One constant per unit property; listeners tell changes apart by it.
     */
    SourceDatabase,
    SourceCollection,
    TargetDatabase,
    TargetFilePath,
    MongoSchemaMapping,
    IncludeInJob
}
