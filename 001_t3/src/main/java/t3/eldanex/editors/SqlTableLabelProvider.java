/*
 * Labels entries in the SQL table list. Every row gets the same table icon. SqlTable elements show
 * their name, and anything else falls back to the default text.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.sqlexport.model.SqlTable;

class SqlTableLabelProvider extends ColumnLabelProvider {
    private Image icon = IconRegistry.getIcon(IconKey.Table);
    final SqlTablesPanel owner;

    SqlTableLabelProvider(SqlTablesPanel owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        return icon;
    }

    @Override
    public String getText(Object element) {
        return element instanceof SqlTable
            ? ((SqlTable) element).getName()
            : super.getText(element);
    }
}
