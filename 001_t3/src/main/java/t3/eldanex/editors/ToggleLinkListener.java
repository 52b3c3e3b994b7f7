/*
 * Updates the link tool item's icon to match whether it is pushed. It then enables or disables
 * linking on the DocumentEditor according to that same selection state.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ToggleLinkListener extends SelectionAdapter {
    final ToolItem toggleItem;
    final DocumentEditor owner;

    ToggleLinkListener(DocumentEditor source, ToolItem toggleItem) {
        this.owner = source;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toggleItem.setImage(IconRegistry.getIcon(toggleItem.getSelection() ? IconKey.LinkToggled : IconKey.LinkBlue));
        owner.setLinkEnabled(toggleItem.getSelection());
    }
}
