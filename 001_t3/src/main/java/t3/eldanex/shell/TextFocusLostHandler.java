/*
 * When the collection combo loses focus, applies its text through setCollectionName unless that
 * text equals pendingCollectionName, so leaving the combo unedited triggers nothing.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TextFocusLostHandler extends FocusAdapter {
    final QueryBuilderComposite owner;

    TextFocusLostHandler(QueryBuilderComposite owner) { this.owner = owner; }

    @Override
    public void focusLost(FocusEvent e) {
        var current = owner.collectionCombo.getText();
        if (current.equals(owner.pendingCollectionName)) {
            // unchanged, nothing to apply
            return;
            }
        owner.setCollectionName(current);
    }
}
