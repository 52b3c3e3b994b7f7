package t3.utils.export.sqltree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * A schema in the tree. Its children are the table types found in that schema, and the catalog is
 * always passed as null.
 */
class SchemaNode extends AsyncTreeNode {

    final TreeContext context;
    private final String schemaName;

    public SchemaNode(TreeContext context, String schemaName) {
        super(context);
        this.context = context;
        this.schemaName = schemaName;
    }

    @Override
    public String getText() {
        return schemaName;
    }

    @Override
    public List fetchChildren(TableCache tableCache) {
        return tableCache.getTypes(null, schemaName).stream()
            .map(typeName -> new TypeNode(context, null, schemaName, typeName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) TreeContext.SCHEMA_ICON.get();
    }
}
