/*
 * Shows a resizable dialog in which the user picks an open connection and then one of its
 * collections from a single-select list; the three getters return what was picked. Each connection
 * change, including the preselection of the connection passed in, rebuilds the list from the
 * database and collection names that connection reports. The list rows and the entries list share
 * indices, which is how a selected row becomes a database and a collection name. OK is enabled
 * only while a collection is selected, and a double-click or Enter on a row confirms at once.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;

/**
 * Lets the user choose one collection of an open connection. The list shows "database.collection"
 * for every collection of the chosen connection; OK is enabled once one is selected.
 */
class CollectionPickDialog extends Dialog {

    private MongoConnection connection;
    private String databaseName;
    private String collectionName;

    private ConnectionTreeWidget connectionSelector;
    private org.eclipse.swt.widgets.List collectionList;
    /**
     * Pairs of database and collection name, in the same order as the list items; fillCollections
     * fills both together so a list index is valid for both.
     */
    private final List<String[]> entries = new ArrayList<>();

    CollectionPickDialog(Shell parentShell, MongoConnection connection) {
        super(parentShell);
        this.connection = connection;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Select Collection");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        connectionSelector = ConnectionTreeWidget.create(area, "Connection:", false);
        new Label(area, SWT.NONE).setText("Collection:");
        collectionList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 250;
        data.widthHint = 400;
        collectionList.setLayoutData(data);
        collectionList.addListener(SWT.Selection, e -> updateSelection());
        // Default selection is a double-click or Enter; the selection is read again first so
        // okPressed only runs when the row really maps to a collection.
        collectionList.addListener(SWT.DefaultSelection, e -> {
            updateSelection();
            if (collectionName != null) {
                okPressed();
            }
        });
        // Registered before the preselection below, so selecting the initial connection already
        // fills the list through this listener.
        connectionSelector.addConnectionListener(c -> {
            connection = c;
            fillCollections();
        });
        // When no open connection has this server id, the widget reports null, so connection
        // becomes null and the list stays empty.
        if (connection != null) {
            connectionSelector.selectConnection(connection.getServerId());
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The button bar is built after the dialog area, so the preselection above ran while no OK
        // button existed; this sets its first state.
        getButton(IDialogConstants.OK_ID).setEnabled(collectionName != null);
    }

    private void fillCollections() {
        entries.clear();
        collectionList.removeAll();
        // Names are cleared before listing, so a failed or empty listing leaves nothing selected
        // and OK disabled; rows added before an exception stay in the list.
        databaseName = null;
        collectionName = null;
        if (connection != null) {
            try {
                for (Object db : connection.getDatabaseNames()) {
                    for (Object coll : connection.getCollectionNames((String) db, false, true)) {
                        entries.add(new String[] {(String) db, (String) coll});
                        collectionList.add(db + "." + coll);
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex, "Could not list the collections");
            }
        }
        updateSelection();
    }

    private void updateSelection() {
        int index = collectionList.getSelectionIndex();
        // getSelectionIndex gives -1 when no row is selected, which falls into the else branch and
        // clears both names.
        if (index >= 0 && index < entries.size()) {
            databaseName = entries.get(index)[0];
            collectionName = entries.get(index)[1];
        } else {
            databaseName = null;
            collectionName = null;
        }
        // getButton returns null while the dialog area is still being built, for example during
        // the preselection.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(collectionName != null);
        }
    }

    public MongoConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
