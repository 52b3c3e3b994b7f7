/*
 * Lets the user pick a connection, then one of its databases, then a collection, with each choice
 * refilling the combo after it: a connection selection refills the databases, and every database
 * refill also refills the collections. createDialogArea lists the connections first and then
 * presets the database and collection of the initial reference. OK is enabled only while a
 * connection is selected and both the database and the collection text are non-empty. For the
 * target role the database and collection combos are editable, so a name not yet on the server can
 * be typed. okPressed stores the trimmed choice in selection, which stays null when the dialog is
 * cancelled.
 */
package t3.eldanex.masking.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import eldanex.mongodb.app.AppController;
import t3.utils.TextUtils;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Picks the source or target collection of a masking unit: a connection, one of its databases and
 * a collection. A target collection may also be typed, as it is created when the unit runs. The
 * choice is read through getSelection after OK.
 */
public class CollectionDialog extends t3.utils.gui.dialogs.BaseDialog {

    private final CollectionRole role;
    /**
     * May be null; then the first listed connection is selected and no database or collection is
     * preset.
     */
    private final NodeRef initial;
    private boolean sourceOptionEnabled = true;
    private boolean targetOptionEnabled = true;

    /**
     * Kept parallel to the items of connectionCombo: combo index i maps to connections.get(i), so
     * both must always be added together and in the same order.
     */
    private final List<MongoConnection> connections = new ArrayList<>();
    private Combo connectionCombo;
    private Combo databaseCombo;
    private Combo collectionCombo;
    /**
     * Null until OK is pressed.
     */
    private NodeRef selection;

    public CollectionDialog(Shell parentShell, CollectionRole role, NodeRef initial) {
        super(parentShell);
        this.role = role;
        this.initial = initial;
        setTitle(role == CollectionRole.SOURCE ? "Choose Source Collection" : "Choose Target Collection");
    }

    /**
     * Whether the connection of a source may be changed; when not, only the initial one is offered.
     */
    public void setSourceOptionEnabled(boolean enabled) {
        this.sourceOptionEnabled = enabled;
    }

    /**
     * Whether the connection of a target may be changed; when not, only the initial one is offered.
     */
    public void setTargetOptionEnabled(boolean enabled) {
        this.targetOptionEnabled = enabled;
    }

    public NodeRef getSelection() {
        return selection;
    }

    /**
     * Only the flag matching the dialog's role counts; the flag of the other role is ignored.
     */
    private boolean isConnectionSelectable() {
        return role == CollectionRole.SOURCE ? sourceOptionEnabled : targetOptionEnabled;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        Composite area = new Composite(container, SWT.NONE);
        area.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 5).create());
        area.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());

        new Label(area, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(area, SWT.READ_ONLY);
        connectionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        new Label(area, SWT.NONE).setText("Database:");
        // selectOrType reads the READ_ONLY style bit to decide whether a name missing from the
        // list may still be set as typed text, so this style choice also controls presetting.
        databaseCombo = new Combo(area, role == CollectionRole.TARGET ? SWT.DROP_DOWN : SWT.READ_ONLY);
        databaseCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        new Label(area, SWT.NONE).setText("Collection:");
        collectionCombo = new Combo(area, role == CollectionRole.TARGET ? SWT.DROP_DOWN : SWT.READ_ONLY);
        collectionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // Connections are listed before fillDatabases runs, because fillDatabases reads the
        // selected connection from connectionCombo.
        fillConnections();
        connectionCombo.setEnabled(isConnectionSelectable());

        // A connection picked by the user refills with no preselected database, so nothing from
        // the previous connection carries over.
        connectionCombo.addListener(SWT.Selection, e -> fillDatabases(null));
        databaseCombo.addListener(SWT.Selection, e -> fillCollections(null));
        // Typing into an editable combo raises Modify but not Selection, so these listeners keep
        // the OK state current for typed names.
        databaseCombo.addListener(SWT.Modify, e -> updateOkButton());
        collectionCombo.addListener(SWT.Modify, e -> updateOkButton());

        // A non-null preselect here also makes fillDatabases preset the initial collection; later
        // refills pass null and preset neither.
        fillDatabases(initial != null ? initial.getDatabase() : null);
        return container;
    }

    @Override
    protected void afterCreate() {
        // updateOkButton does nothing while the OK button does not exist, so it is called again
        // here to give the button its first state.
        updateOkButton();
    }

    private void fillConnections() {
        AppController controller = AppWindow.current().getController();
        for (Object node : controller.getConnectionNodes()) {
            MongoConnection connection = ((ConnectionNode) node).getConnection();
            // The initial connection is matched by server id against the initial reference.
            boolean isInitial = initial != null && connection.getServerId().equals(initial.getConnectionId());
            // When the connection may not be changed, only the initial connection is listed; if
            // there is none or it is not found, the list stays empty and OK stays disabled.
            if (isInitial || isConnectionSelectable()) {
                connections.add(connection);
                connectionCombo.add(connection.describe());
                if (isInitial) {
                    connectionCombo.select(connectionCombo.getItemCount() - 1);
                }
            }
        }
        // Falls back to the first connection when the initial one was not listed.
        if (connectionCombo.getSelectionIndex() < 0 && !connections.isEmpty()) {
            connectionCombo.select(0);
        }
    }

    private MongoConnection selectedConnection() {
        int index = connectionCombo.getSelectionIndex();
        // The index is valid for connections because of the parallel order kept in
        // fillConnections.
        return index < 0 ? null : connections.get(index);
    }

    private void fillDatabases(String preselect) {
        databaseCombo.removeAll();
        MongoConnection connection = selectedConnection();
        if (connection != null) {
            for (Object name : connection.getDatabaseNames()) {
                databaseCombo.add(String.valueOf(name));
            }
        }
        selectOrType(databaseCombo, preselect);
        // The initial collection is preset only together with a preset database, that is on the
        // first fill; after the user changes the connection the collection starts empty.
        fillCollections(preselect != null && initial != null ? initial.getCollection() : null);
    }

    private void fillCollections(String preselect) {
        collectionCombo.removeAll();
        MongoConnection connection = selectedConnection();
        String database = databaseCombo.getText();
        // Collections are listed only for a database present in the list. For example, if the
        // target name "archive" is typed and not listed, indexOf returns -1, the collection combo
        // stays empty, and a name can be typed there.
        if (connection != null && !TextUtils.isEmpty(database) && databaseCombo.indexOf(database) >= 0) {
            for (Object name : connection.getCollectionNames(database, false, role == CollectionRole.SOURCE)) {
                collectionCombo.add(String.valueOf(name));
            }
        }
        selectOrType(collectionCombo, preselect);
        updateOkButton();
    }

    /**
     * A null value leaves the combo as it is. A value found in the list is selected; a value not
     * found is set as text only when the combo is editable, so a read-only combo keeps no
     * selection.
     */
    private void selectOrType(Combo combo, String value) {
        if (value == null) {
            return;
        }
        int index = combo.indexOf(value);
        if (index >= 0) {
            combo.select(index);
        } else if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
            combo.setText(value);
        }
    }

    private void updateOkButton() {
        // getButton returns null before the button bar has been created, which happens when the
        // combos already fire events during createDialogArea.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(selectedConnection() != null
                    && !TextUtils.isEmpty(databaseCombo.getText()) && !TextUtils.isEmpty(collectionCombo.getText()));
        }
    }

    @Override
    protected void okPressed() {
        // OK is enabled only while a connection is selected, so selectedConnection() is not null
        // here; names are trimmed, so surrounding spaces in typed text are dropped.
        selection = NodeRef.of(selectedConnection().getServerId(), databaseCombo.getText().trim(), collectionCombo.getText().trim());
        super.okPressed();
    }
}
