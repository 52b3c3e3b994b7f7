/*
 * Reacts to a choice in the DocumentEditor's source combo by storing the matching ExportSource on
 * the editor. It then updates the editor's controls and refreshes it.
 */
package t3.eldanex.editors;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.sqlexport.model.ExportSource;

class SourceComboListener extends SelectionAdapter {
    final Combo sourceCombo;
    final List sources;
    final DocumentEditor owner;

    SourceComboListener(DocumentEditor source, Combo sourceCombo, List sources) {
        this.owner = source;
        this.sourceCombo = sourceCombo;
        this.sources = sources;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The combo index is used directly on the sources list, so the combo items must be in the
        // same order as that list.
        int index = sourceCombo.getSelectionIndex();
        owner.selectedSource = (ExportSource) sources.get(index);

        owner.updateControls();
        owner.refresh();
    }
}
