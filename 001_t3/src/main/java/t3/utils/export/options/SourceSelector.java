/*
 * Sets up the shared source action with the unit's connection, names and format, and passes
 * dropped items straight to the consumer without checking them. Setting a connection updates both
 * the stored id and the selected source. Setting names, or calling reset, changes only the labels.
 * The box offers no menu.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

import t3.utils.export.nodes.ExportSource;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.picker.SelectSourceAction;

/**
 * The source box of an export unit's options: it shows the unit's connection, database and
 * collection, and hands items dropped on it to the panel, which decides whether they fit the
 * unit's format.
 */
class SourceSelector extends SelectSourceAction {

    final ExportSourcePanel panel;
    final ExportSource source;
    final ExportType format;
    /**
     * Raw consumer that receives the dropped list exactly as it arrives.
     */
    final Consumer selectionConsumer;

    SourceSelector(ExportSourcePanel panel, UUID connectionId, String databaseName, String collectionName,
            ExportSource source, ExportType format, Consumer selectionConsumer) {
        super(connectionId, databaseName, collectionName);
        this.panel = panel;
        this.source = source;
        this.format = format;
        this.selectionConsumer = selectionConsumer;
        // With a null id nothing is selected at construction, and setConnectionId can select a
        // source later.
        if (connectionId != null) {
            selectSource(connectionId);
        }
    }

    public void setConnectionId(UUID connectionId) {
        // Both calls run, so the stored id and the selected source stay in step.
        setId(connectionId);
        selectSource(connectionId);
    }

    public void setDatabaseAndCollection(String databaseName, String collectionName) {
        // Changes only the labels and leaves the connection untouched.
        setLabels(databaseName, collectionName);
    }

    @Override
    public IconKey getPlaceholderIcon() {
        return IconKey.Database;
    }

    @Override
    public String getPrimaryHint() {
        return "Drop a source here";
    }

    @Override
    public IconKey getSecondaryIcon() {
        return IconKey.Collection;
    }

    @Override
    public String getSecondaryHint() {
        // The hint is the title of the unit's export format.
        return format.getDescriptionTitle();
    }

    @Override
    public void reset() {
        // Clears only the labels and keeps the connection id.
        setLabels(null, null);
    }

    @Override
    public void handleDrop(List nodes) {
        // No check is made here; the consumer decides whether the items fit.
        selectionConsumer.accept(nodes);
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
