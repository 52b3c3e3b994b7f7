/*
 * Source picker that formats its label as database.collection@host, using "(unnamed connection)"
 * when the host is blank. For example, database "shop", collection "orders" and a blank host give
 * "shop.orders@(unnamed connection)".
 */
package t3.utils.export.collectionimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.picker.SourcePickerBase;
import t3.utils.export.picker.SourcePickerCallbacks;

class CollectionPicker extends SourcePickerBase {
    final CollectionImportTab owner;

    CollectionPicker(CollectionImportTab widget, Composite parent, SourcePickerCallbacks listener, String hint, String iconPath) {
        super(parent, listener, hint, iconPath);
        owner = widget;
    }

    @Override
    public String formatLabel(String host, String databaseName, String collectionName) {
        return databaseName + "." + collectionName + "@" + (StringUtils.isBlank(host) ? "(unnamed connection)" : host);
    }
}
