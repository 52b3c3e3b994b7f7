/*
 * Tree node for one table type within a catalog or schema; its children are the tables of that
 * type there, fetched through the shared cache.
 */
package t3.utils.export.sqltree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class TypeNode extends AsyncTreeNode {
    private final String catalog;
    private final String schema;
    private final String typeName;

    final TreeContext context;

    public TypeNode(TreeContext context, String catalog, String schema, String typeName) {
        super(context);
        this.context = context;
        this.catalog = catalog;
        this.schema = schema;
        this.typeName = typeName;
    }

    @Override
    public String getText() {
        return typeName;
    }

    @Override
    public List fetchChildren(TableCache tableCache) {
        // A null catalog or schema passed down from SchemaNode widens the table query to all
        // catalogs or schemas.
        return tableCache.getTables(catalog, schema, typeName).stream()
            .map(table -> new TableNode(context, table))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) TreeContext.TYPE_ICON.get();
    }
}
