/*
 * Keeps the index model's expiry in step with the expire checkbox: checking it enables the seconds
 * field and stores its whole-number value, while unchecking it disables the field and clears the
 * expiry.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpireIndexListener extends SelectionAdapter {
    final IndexEditorTab owner;

    ExpireIndexListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (this.owner.expireButton.getSelection()) {
            this.owner.expireSecondsText.setEnabled(true);

            try {
                long seconds = Long.parseLong(this.owner.expireSecondsText.getText());
                this.owner.model.setExpireAfterSeconds(Long.valueOf(seconds));
            } catch (NumberFormatException e) {
                // Text such as 12.5 or abc stores null rather than keeping an older value.
                this.owner.model.setExpireAfterSeconds((Long)null);
            }
        } else {
            this.owner.expireSecondsText.setEnabled(false);
            this.owner.model.setExpireAfterSeconds((Long)null);
        }

    }
}
