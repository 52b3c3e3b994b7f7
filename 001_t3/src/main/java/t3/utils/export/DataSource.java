/*
 * Base for sources that can be saved as a plain map and rebuilt later: toMap writes a typeId
 * entry, and fromMap picks the factory that matches it.
 */
package t3.utils.export;

import java.util.Map;

public abstract class DataSource implements ContentSource {
    protected static final String TYPE_ID_KEY = "typeId";

    public abstract String getDisplayName();

    public abstract Map toMap();

    public static DataSource fromMap(Map map) {
        try {
            // An unknown or missing typeId, or any exception, yields null.
            String k = (String) map.get(TYPE_ID_KEY);
            DataSource r;
            if (ExportFileLocation.getTypeId().equals(k))
                r = ExportFileLocation.createFromMap(map);
            else if (ClipboardSource.getTypeId().equals(k))
                r = ClipboardSource.createFromMap(map);
            else r = null;
            return r;
        } catch (Exception x) {
            return null;
        }
    }

    public abstract String getType();
}
