/*
 * Resolves the column list for a dataset or a table by passing the request to the owning tab's
 * schema cache, and returns an empty list when that cache is null. The cache is fetched from the
 * tab on every call, so a cache that appears later is used.
 */
package t3.eldanex.sqlmigration;

import java.util.Collections;
import java.util.List;

import app.veltavio.QualifiedName;
import t3.utils.dataset.ColumnResolver;
import t3.utils.dataset.Dataset;

class MetadataLookupAdapter implements ColumnResolver {
	final MigrationFromSqlUnitTab owner;
	
	MetadataLookupAdapter(MigrationFromSqlUnitTab owner) {
		this.owner = owner;
	}
	
	@Override
    public List resolveByQuery(Dataset node) {
        if (owner.getSchemaSource() == null) {
            return Collections.emptyList();
        }
        return owner.getSchemaSource().describeQuery(node);
    }

    @Override
    public List resolveByTable(QualifiedName key) {
        if (owner.getSchemaSource() == null) {
            return Collections.emptyList();
        }
        return owner.getSchemaSource().describeTable(key);
    }

}
