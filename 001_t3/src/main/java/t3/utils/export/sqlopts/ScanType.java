package t3.utils.export.sqlopts;

/**
 * How the fields shown in a field picker are found: by the automatic scan of a sample of the
 * documents, or by a full scan the user starts.
 */
enum ScanType {
    /**
     * Reads at most 1000 documents.
     */
    AUTO_SCAN(1000),
    /**
     * Integer.MAX_VALUE acts as no limit, so every document is read.
     */
    FULL_SCAN(Integer.MAX_VALUE);

    /** How many documents the scan reads at most. */
    final int numDocs;

    ScanType(int numDocs) {
        this.numDocs = numDocs;
    }
}
