package t3.utils.sqlexport.model;

import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * The source of sampled fields: the root field of a sampled collection. A relation mapping made
 * from it maps the root field's fields; its tables are built for the mapping's own SQL format.
 */
public class ExportFieldSource extends ExportSource {

    private final ExportField rootField;

    public ExportFieldSource(ExportField rootField) {
        // Starts with no format and no restrictions; the mapping's own format applies.
        super(new SqlFormatBinding(null));
        this.rootField = rootField;
    }

    public ExportField getRootField() {
        return rootField;
    }
}
