/*
 * Source connection picker for the masking page. It accepts one connection, either dropped or
 * picked as a connection node, or taken as the window's active connection, and writes that choice
 * to the picker, the job and the page. Browsing, creating and menus are all switched off. The
 * placeholder icon and the hints describe the drop target for the picker box.
 */
package t3.eldanex.fieldtree;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.actions.AppWindow;
import app.utils.connman.MongoConnection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.picker.SelectSourceAction;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.SourceItem;

class SourceConnectionField extends SelectSourceAction {
    final DataMaskingTab page;

    final MaskingUnitsPanel panel;

    SourceConnectionField(MaskingUnitsPanel panel, UUID serverId, String databases, String collections, DataMaskingTab page) {
        // The panel passes null databases and collections here, so only the server id is preset.
        super(serverId, databases, collections);

        this.panel = panel;

        this.page = page;
    }

    public void useDefaultConnection() {
        // If the window has no active connection nothing changes, and the previous choice and the
        // job's id both stay as they were.
        MongoConnection connection = AppWindow.current().getController().getActiveConnection(false);

        if (connection != null) {
            UUID serverId = connection.getServerId();
            // These are the same three updates that onSelection makes, in the same order: picker
            // server id, job source id, then page connection.
            panel.page.sourceAction.setServerId(serverId);

            panel.page.job.setSourceConnectionId(serverId);

            panel.page.setConnection(connection);
        }
    }

    public void onSelection(List items) {
        // Anything other than exactly one item is ignored, and so is a single item that is not a
        // connection node. Every item must still be a SourceItem for the cast to succeed.
        if (items.size() == 1) {
            SourceItem item = (SourceItem) items.get(0);
            if (item instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) item;

                UUID serverId = node.getConnection().getServerId();
                panel.page.sourceAction.setServerId(serverId);

                panel.page.job.setSourceConnectionId(serverId);

                panel.page.setConnection(node.getConnection());
            }
        }
    }

    public boolean canBrowse() {
        return false;
    }

    public boolean canCreate() {
        return false;
    }

    public Button decorateButton(Button button) {
        button.setText("Select source connection");
        return button;
    }

    @Override
    public Button applySelectText(Button button) {
        return decorateButton(button);
    }

    /** The box's button takes the window's active connection. */
    @Override
    public void reset() {
        useDefaultConnection();
    }

    @Override
    public void handleDrop(List nodes) {
        // A drop follows the same single-connection rule as a pick.
        onSelection(nodes);
    }

    @Override
    public IconKey getPlaceholderIcon() {
        return IconKey.OpenConnectionsTreeConnection;
    }

    @Override
    public String getPrimaryHint() {
        return "Drop a source connection here";
    }

    @Override
    public IconKey getSecondaryIcon() {
        return IconKey.Database;
    }

    @Override
    public String getSecondaryHint() {
        return "";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public Optional createMenu(Control parent) {
        return Optional.empty();
    }
}
