package t3.utils.export.sqltree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import com.google.common.base.Strings;

/**
 * Invisible root with no text or image. It has one SchemaNode child for each schema that the cache
 * reports, or for each catalog where the tables have no schema.
 */
class RootNode extends AsyncTreeNode {

    final TreeContext context;

    RootNode(TreeContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public List fetchChildren(TableCache tableCache) {
        List<String> schemas = tableCache.getSchemas();
        // MariaDB and MySQL report their databases as catalogs, so tables of the same name in two
        // databases are told apart only by catalog.
        if (schemas.stream().allMatch(Strings::isNullOrEmpty)) {
            return tableCache.getCatalogs().stream()
                .map(catalog -> new SchemaNode(context, catalog, null))
                .collect(Collectors.toList());
        }
        return schemas.stream()
            .map(schemaName -> new SchemaNode(context, null, schemaName))
            .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
