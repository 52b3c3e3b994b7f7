package t3.utils.export.sqltree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Invisible root with no text or image. It has one SchemaNode child for each schema that the cache
 * reports.
 */
class RootNode extends AsyncTreeNode {

    final TreeContext context;

    RootNode(TreeContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public List fetchChildren(TableCache tableCache) {
        return tableCache.getSchemas().stream()
            .map(schemaName -> new SchemaNode(context, schemaName))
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
