/*
 * Creates a default ExportUnit for a source from the format the target factory reports. Every
 * branch sets the source. Only the COLLECTION branch also sets a target, built from the factory's
 * collection, so every other unit leaves here with a null target that must be set before toMap or
 * listConnectionIds are used. An unknown format throws IllegalStateException.
 */
package t3.utils.export.formats;

import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.tab.ExportTargetFactory;

public class ExportUnitFactory {

    public static ExportUnit create(ExportSource source, ExportTargetFactory factory) {
        switch (factory.getFormat()) {
            case JSON:
                JsonExportOptions json = new JsonExportOptions();
                json.setSource(source);
                return json;
            case CSV:
                CsvUnit csvFormat = new CsvUnit();
                csvFormat.setSource(source);
                return csvFormat;
            case MONGODUMP:
                MongodumpUnit options = new MongodumpUnit();
                options.setSource(source);
                return options;
            case SQL:
                SqlExportOptions sqlOptions = new SqlExportOptions();
                sqlOptions.setSource(source);
                // The SQL table name starts out as the source's table name, and the user can still
                // change it later.
                sqlOptions.getSqlFormatOptions().tableName = source.getTableName();
                return sqlOptions;
            case COLLECTION:
                CollectionUnit collectionUnit = new CollectionUnit();
                collectionUnit.setSource(source);
                // The collection destination has to be fixed at creation time, because
                // CollectionUnit.createJob reads it from the target.
                collectionUnit.setTarget(new ExportTarget(factory.getCollection()));
                return collectionUnit;
            default:
                throw new IllegalStateException("Export unit creation for " + factory.getFormat() + " undefined.");
        }
    }
}
