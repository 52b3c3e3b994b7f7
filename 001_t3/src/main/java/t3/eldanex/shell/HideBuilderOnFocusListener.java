/*
 * When the watched control gains focus while the query builder is visible, toggles the builder off
 * through the panel.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class HideBuilderOnFocusListener extends FocusAdapter {
    final ShellEditorPanel owner;

    HideBuilderOnFocusListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        if (this.owner.builderVisible) {
            this.owner.toggleQueryBuilder();
        }

    }
}
