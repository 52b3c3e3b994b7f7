package t3.export.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * What the CSV export wizard works on: the names of all fields the documents have.
 */
public class CsvExportModel {

    public final List allFields;

    public CsvExportModel(List allFields) {
        // A null list becomes an empty one, so allFields is never null.
        this.allFields = allFields != null ? allFields : new ArrayList();
    }
}
