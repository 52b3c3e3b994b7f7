package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.MongoConnection;

/**
 * A {@link CollectionPickerDialog} choosing the collection a view is created on.
 */
public class ViewCollectionDialog extends CollectionPickerDialog {

    /**
     * Passes every argument on unchanged; only the type marks this picker as choosing a view's
     * source.
     */
    public ViewCollectionDialog(Shell parentShell, MongoConnection connection, String databaseName, String title,
            String message, boolean multiple) {
        super(parentShell, connection, databaseName, title, message, multiple);
    }
}
