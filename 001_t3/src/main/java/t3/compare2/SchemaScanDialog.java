package t3.compare2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.bson2.schema.SchemaScannerImpl;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.gui.dialogs.SchemaViewDialog;
import t3.utils.schemascan.SchemaScanListener;
import t3.utils.schemascan.SchemaScanner;

public class SchemaScanDialog extends SchemaViewDialog implements SchemaScanListener {

    private SchemaScanner scanner;

    /**
     * Starts a schema scan of the given collection and shows its result.
     * @param parentShell - the parent shell
     * @param connection
     * @param dbName
     * @param collName
     */
    public SchemaScanDialog(Shell parentShell, final MongoConnection connection, final String dbName, final String collName) {

        // No initial schema is passed; the content comes later from the scan callback.
        super(parentShell, null);
        scanner = new SchemaScannerImpl();
        // Started from the constructor, with this dialog as listener, so the callback may arrive
        // before the dialog is opened.
        scanner.scanColumns(connection, dbName, collName, 3, this);
    }

    @Override
    public void schemaScanDone(RootDocument document, boolean standardExtensionDone) {
        // The callback may arrive off the UI thread, so the UI update is posted to the display
        // thread.
        Display.getDefault().asyncExec(() -> {
            // A schema is shown only when the standard extension was not done.
            if(!standardExtensionDone) {
                showSchema(document);
            }
        });
    }
}
