package t3.eldanex.fieldtree;

/**
 * The level of an entry in the masking action log; LOG entries are written without a level tag.
 */
enum LogLevel {
    INFO,
    WARNING,
    ERROR,
    LOG
}
