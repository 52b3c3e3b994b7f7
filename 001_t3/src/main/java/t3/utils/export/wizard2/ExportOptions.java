package t3.utils.export.wizard2;

import t3.utils.export.nodes.ExportSource;

/**
 * The sources a view offers to the export wizard, and which of them can be chosen: the entire
 * collection (source), the current query run again (destination), the current cursor or document
 * list (output) and the selected documents (filter).
 */
public class ExportOptions {
    public ExportSource source;
    public ExportSource destination;
    public ExportSource output;
    public ExportSource filter;

    /**
     * Whether the entire collection (source) can be chosen. All flags start false, so a new
     * instance offers no choice.
     */
    public boolean entireCollectionEnabled;
    /**
     * Whether the current query run again (destination) can be chosen.
     */
    public boolean currentResultEnabled;
    /** whether the current cursor (output) can be chosen */
    public boolean useMongodump;
    /** whether the selected documents (filter) can be chosen */
    public boolean includeIndexes;
}
