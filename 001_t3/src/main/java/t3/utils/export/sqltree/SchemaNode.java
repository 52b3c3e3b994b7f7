package t3.utils.export.sqltree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * A schema in the tree, or a catalog where the tables have no schema. Its children are the table
 * types found there; a null catalog or schema does not narrow them.
 */
class SchemaNode extends AsyncTreeNode {

    final TreeContext context;
    private final String catalog;
    private final String schemaName;

    public SchemaNode(TreeContext context, String catalog, String schemaName) {
        super(context);
        this.context = context;
        this.catalog = catalog;
        this.schemaName = schemaName;
    }

    @Override
    public String getText() {
        return schemaName == null ? catalog : schemaName;
    }

    @Override
    public List fetchChildren(TableCache tableCache) {
        return tableCache.getTypes(catalog, schemaName).stream()
            .map(typeName -> new TypeNode(context, catalog, schemaName, typeName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) TreeContext.SCHEMA_ICON.get();
    }
}
